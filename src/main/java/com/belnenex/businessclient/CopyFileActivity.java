package com.belnenex.businessclient;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import com.belnenex.clientpro.R;

import java.io.File;

/**
 * Shown once Savefile has gone to the box: names the file ("saveFile" extra) that the box is
 * saving, and its size.
 */
public class CopyFileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("saveFile"));
        setTitle(R.string.save_file);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText(getString(R.string.copy_file_tip, file.getName(), Formatter.formatFileSize(this, file.length())));
        setContentView(text);
    }
}
