/*
 * Wraps a click listener or a clickable span and forwards a click only when the gap since the
 * previous click reaches the interval, which is 500 ms unless changed. Draw styling goes to the
 * wrapped span if there is one.
 */
package com.zenvevia.common.listener;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 防止重复点击事件监听
 * 
 */
public class VoidRepeatClickListener extends ClickableSpan implements View.OnClickListener
{
	private long mInterval = 500L;
	private View.OnClickListener mClickListener;
	private ClickableSpan mClickableSpan;
	/**
	 * -1 means no click has been seen yet, so the first click only records its time and always
	 * goes through.
	 */
	private long mLastClickTime = -1;
	
	public VoidRepeatClickListener(ClickableSpan clickableSpan) 
	{
		this.mClickableSpan = clickableSpan;
	}
	
	public VoidRepeatClickListener(View.OnClickListener clickListener)
	{
		this.mClickListener = clickListener;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(! isIntercept())
		{
			if( mClickListener != null )
			{
				mClickListener.onClick(v);
			}
			
			if( mClickableSpan != null )
			{
				mClickableSpan.onClick(v);
			}
		}
		
		return;
	}
	
	/**
	 * 包装的ClickableSpan自定义的样式照常生效
	 */
	@Override
	public void updateDrawState(TextPaint ds)
	{
		if( mClickableSpan != null )
		{
			mClickableSpan.updateDrawState(ds);
		}
		else
		{
			super.updateDrawState(ds);
		}
	}
	
	/**
	 * 修改点击事件触发间隔
	 * @param ms 间隔时间（毫秒）
	 */
	public void setInterval(long ms)
	{
		mInterval = ms;
		return;
	}
	
	private boolean isIntercept()
	{
		boolean isIntercept = false;
		
		if( mLastClickTime <= 0 )
		{
			mLastClickTime = System.currentTimeMillis();
		}
		else
		{
			long nowMillis = System.currentTimeMillis();
			long distance = nowMillis - mLastClickTime;
			// The time is stored even when the click is blocked, so the gap is counted from the
			// latest tap. With 500 ms, taps at 0, 300 and 700 ms let only the first through,
			// because the gaps are 300 and 400.
			mLastClickTime = nowMillis;
			
			if( distance < mInterval )
			{
				isIntercept = true;
			}
		}
		
		return isIntercept;
	}
}
