/*
 * Image browser for one file version: its pages are OriginImageFragment instances that receive the
 * version passed in the intent.
 */
package com.cybezo.doc;

import android.os.Bundle;

import com.cybezo.doc.img.OriginImageFragment;
import com.cybezo.model.DataTypes;

public class OriginImageBrowser extends SimpleImageBrowserActivity {

	protected DataTypes.FileVersion fileVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the version is already set if the base onCreate builds a
		// page.
		fileVersion = (DataTypes.FileVersion) getIntent().getSerializableExtra("FileOriginVersion");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected ImagePageFragment generalImagePage() {
		OriginImageFragment file = new OriginImageFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("FileOriginVersion", fileVersion);
		file.setArguments(bundle);
		return file;
	}

	@Override
	public String getActivityTag() {
		return OriginImageBrowser.class.getName();
	}
}
