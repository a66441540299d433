package com.belnenex.businessclient.tvremote;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.belnenex.businessclient.ContextApp;
import com.belnenex.clientpro.R;

/**
 * Types on the box: the text written here goes to the box's focused field on Send.
 */
public class KeyboardActivity extends AppCompatActivity implements View.OnClickListener {
	private EditText input;
	private RemoteController remoteController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyboard_layout);
		remoteController = new RemoteController((ContextApp) getApplication());
		input = (EditText) findViewById(R.id.keyboard_input);
		findViewById(R.id.keyboard_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String text = input.getText().toString();
		if (text.length() > 0) {
			remoteController.sendText(text);
		}
		input.setText("");
	}
}
