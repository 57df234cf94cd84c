/*
 * Base for adapter row holders: createView scales the inflated view, keeps it, then calls
 * initView, so findView works only after createView; buildData fills the views for each position.
 */
package com.welterex.android.adapter;

import android.view.View;

import ww.com.core.ScreenUtil;

public abstract class IViewHolder<T>{
	
	public View contentView;
	
	public final void createView(View _v){
		ScreenUtil.scale(_v);
		contentView=_v;
		initView();
	}
	
	@SuppressWarnings("unchecked")
	public <V extends View> V findView(int id){
		return (V) contentView.findViewById(id);
	}
	
	public abstract void initView();
	
	public abstract void buildData(int position, T data);
}
