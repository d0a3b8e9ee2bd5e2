/*
 * Shows a fixed description of the platform in a text view after converting its full-width
 * characters to half-width ones, with a back control that closes the activity through AppManager.
 */
package com.xm.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.xm.base.BaseActivity;
import com.xm.mamijie.AppManager;
import com.xm.mamijie.R;

public class AboutActivity extends BaseActivity {

	private String aboutText = "       暖暖屋(shop.example)是国内领先折扣导航网站——惠享汇旗下的时尚型母婴购物平台。经过多年的运营，拥有雄厚的运营资本，在不断提升综合实力的同时，积累了强大的国内外优质品牌商家资源，汇聚了庞大的流量用户，其中优质母婴品牌商家和年轻妈妈用户群比重更为突出。为了更专注于母婴市场，提供更优质的母婴服务，惠享汇重金打造暖暖屋这一全新时尚型母婴购物平台，尽展时尚母婴平台的独特魅力。通过对时尚母婴精品的执着，使得暖暖屋成为品牌商家及现代年轻妈妈最好的依赖。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		PushAgent.getInstance(this).onAppStart();
		initView();
	}

	@Override
	protected void findViewById() {

	}

	// 全角转半角
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space U+3000, which becomes an ordinary ASCII space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms U+FF01 to U+FF5E shift down by 0xFEE0 to ASCII, e.g. 65281 '！'
			// becomes 33 '!'; other characters pass through.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	@Override
	protected void initView() {
		View about_back = findViewById(R.id.about_back);
		TextView tv_about_one = (TextView) findViewById(R.id.tv_about_one);
		tv_about_one.setText(ToDBC(aboutText));
		about_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().killActivity(AboutActivity.this);
			}
		});
	}

}
