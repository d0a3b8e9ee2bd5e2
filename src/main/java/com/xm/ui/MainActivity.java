/*
 * Hosts five tab fragments in one container, switched by a radio group. initView creates the
 * fragments. findViewById then registers the listener and checks the first button, which fires
 * onCheckedChanged and shows the first page. That order matters, because the listener indexes the
 * fragments array.
 */
package com.xm.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.xm.base.BaseActivity;
import com.xm.base.BaseFragment;
import com.xm.frament.BrandFragment;
import com.xm.frament.CategoryFragment;
import com.xm.frament.HomeFragment;
import com.xm.frament.MineFragment;
import com.xm.frament.TodayFragment;
import com.xm.mamijie.R;

/**
 * 主界面:首页, 今日特卖, 品牌团, 类目, 我的 五个标签
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private BaseFragment[] fragments;
	/**
	 * -1 until the first page is shown, so no page is hidden on the first switch.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		findViewById();
	}

	@Override
	protected void findViewById() {
		RadioGroup main_radiogroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		main_radiogroup.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.RadioButton0)).setChecked(true);
	}

	@Override
	protected void initView() {
		fragments = new BaseFragment[] { HomeFragment.newInstance(0), TodayFragment.newInstance(1),
				BrandFragment.newInstance(2), CategoryFragment.newInstance(3), MineFragment.newInstance(4) };
	}

	/**
	 * 切换标签:隐藏当前页,显示(第一次时添加)选中页,各页保持状态
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The page index is the button's position among the group's children, so the button order
		// must match the fragments array. An id that isn't a direct child gives -1 and is ignored.
		int index = group.indexOfChild(group.findViewById(checkedId));
		if (index < 0 || index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
		}
		if (fragments[index].isAdded()) {
			ft.show(fragments[index]);
		} else {
			ft.add(R.id.realtabcontent, fragments[index]);
		}
		ft.commit();
		// Runs the commit at once, so isAdded is already true when the next switch checks it.
		getSupportFragmentManager().executePendingTransactions();
		current = index;
	}
}
