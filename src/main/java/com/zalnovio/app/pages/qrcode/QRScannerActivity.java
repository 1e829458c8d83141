/*
 * Hosts the scanner screen: it inflates qr_scanner_view and adds a new QRScannerFragment into the
 * view whose id is root, using that view's id as the fragment container.
 */
package com.zalnovio.app.pages.qrcode;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalnovio.app.R;

public class QRScannerActivity extends FragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.qr_scanner_view);
		View view = findViewById(R.id.root);
	    QRScannerFragment fragment = new QRScannerFragment();		
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(view.getId(), fragment).commit();		
	}

}
