/*
 * Shows a photo just taken from a temporary file and lets the user keep it or retake it. The
 * intent supplies both the temporary path and the final output path. The photo is decoded, turned
 * upright if it is wider than tall, and shown in a 3:4 box. Keeping it deletes any earlier output
 * file, renames the temporary file over it and returns RESULT_OK. Retake and Back both delete the
 * temporary file and finish without setting a result.
 */
package com.fr.gather_1.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.activity.BaseActivity;
import com.fr.gather_1.util.BitmapUtils;
import com.fr.gather_1.util.ScreenUtils;

import java.io.File;

public class PhotoPreviewActivity extends BaseActivity {
	private ImageView previewImage;
	private Button retakeButton;
	private Button usePhotoButton;
	
	private File tmpFile;
	private File outputFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.photo_preview_activity);

		initViews();
		initData();
	}
	
	private void initViews() {
		previewImage = (ImageView) findViewById(R.id.imgPreview);
		retakeButton = (Button) findViewById(R.id.btnRetake);
		usePhotoButton = (Button) findViewById(R.id.btnUsePhoto);
	}
	
	private void initData() {
		Intent intent = getIntent();
		tmpFile = new File(intent.getStringExtra("tmpOutputPath"));
		outputFile = new File(intent.getStringExtra("outputPath"));
		
		// 设置照片预览尺寸
		ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
		layoutParams.width = ScreenUtils.getScreenWidth(this);
		// Integer math multiplies before dividing, so a 1080 px wide screen gives 4320 / 3 = 1440
		// px of height.
		layoutParams.height = layoutParams.width * 4 / 3;
		
		Bitmap imageBitmap = BitmapUtils.decode(tmpFile);
		// The buttons are turned together with the image, so their labels stay aligned with the
		// rotated photo.
		if (imageBitmap.getWidth() > imageBitmap.getHeight()) {
			// 若输出照片是横向的，转90度使其变为纵向
			imageBitmap = BitmapUtils.rotateBitmap(imageBitmap, 90);
			
			// 同时旋转按钮
			retakeButton.setRotation(90);
			usePhotoButton.setRotation(90);
		}
		
		previewImage.setImageBitmap(imageBitmap);

		retakeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				discardPhoto();
			}
		});

		usePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				usePhoto();
			}
		});
	}

	private void discardPhoto() {
		tmpFile.delete();
		finish();
	}

	private void usePhoto() {
		// Clears any earlier photo at the output path before the temporary file is moved into its
		// place.
		outputFile.delete();
		tmpFile.renameTo(outputFile);

		setResult(RESULT_OK);
		finishWithAnim();
	}
	
	@Override
	public void onBackPressed() {
		// Back behaves like retake, so no temporary photo is left behind.
		discardPhoto();
	}
}
