/*
 * Shows a two-button dialog and sends clicks on both buttons to the LeaveMyDialogListener, which
 * tells them apart by the view. The dialog does not dismiss itself. Only the three-argument
 * constructor sets the listener, and onClick needs it.
 */
package com.Alsavo.parttime.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.Alsavo.parttime.ui.R;

public class Mydialog extends Dialog implements android.view.View.OnClickListener 
{
	private Button btn_ok,btn_quxiao;
	private Context context;

	private LinearLayout dialog_lay;
	
	public Mydialog(Context context, int theme,LeaveMyDialogListener leaveMyDialogListener)
	{
		super(context, theme);
		this.context = context;
		listener =leaveMyDialogListener;
	}
	
	public Mydialog(Context context)
	{
		super(context);
		this.context = context;
	}

	private LeaveMyDialogListener listener;

	public interface LeaveMyDialogListener
	{
		void onClick(View view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mydialog);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_quxiao = (Button) findViewById(R.id.btn_quxiao);
		dialog_lay = (LinearLayout) findViewById(R.id.dialog_lay);
		btn_ok.setOnClickListener(this);
		btn_quxiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		// Both buttons come here; whether to close the dialog is up to the listener.
		listener.onClick(view);
	}
}
