/*
 * Lets the user rate an order and submit a review. On start it requests the order's review details
 * under call id 110. That reply fills the order labels, builds the tag chips and enables the
 * submit button, which starts disabled. The star rating, the selected tag positions and the typed
 * text are then posted under call id 1110, and a non-null reply to that shows a toast and closes
 * the screen. initEvent uses views that initView looks up, so initView has to run first.
 */
package com.mimevan.print.activity;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevan.print.R;
import com.mimevan.print.entity.CommentReturnEntity;
import com.mimevan.print.entity.ConfigEntity;
import com.mimevan.print.view.BaseAc;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class CommentAC extends BaseAc {

	TextView orderText;

	TextView nameText;

	TextView numText;

	Button submitButton;

	EditText contentEdit;

	ImageView star1;

	ImageView star2;

	ImageView star3;

	ImageView star4;

	ImageView star5;

	Long orderId;

	/**
	 * Holds star1 to star5 in that order, because updateStars lights them by their position in
	 * this list.
	 */
	List<ImageView>starViews=new ArrayList<>();
	/**
	 * Current rating, set to 1 to 5 by the star clicks; it starts at 5 and is sent unchanged with
	 * the review.
	 */
	int starCount=5;

	TagAdapter adapter;
	List<ConfigEntity> configEntities = new ArrayList<>();
	private TagFlowLayout tagLayout;

	@Override
	public void initData() {
		// Falls back to 0 when the launching Intent carries no orderId extra.
		orderId = getIntent().getLongExtra("orderId", 0);
		TreeMap<String, Object> params = new TreeMap<>();
		params.put("orderId", orderId);
		getData("评论详情",params,110);

	}

	@Override
	public void initEvent() {

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The selected values are indexes into the tag list set by the 110 reply, not the
				// tags themselves; picking the first and third chips sends 0 and 2.
				Set<Integer> ss = tagLayout.getSelectedList();
				Iterator iterator = ss.iterator();
				List<Long> tagIndexs = new ArrayList<>();
				while (iterator.hasNext()) {

					Integer integer = (Integer) iterator.next();
					tagIndexs.add(Long.valueOf(integer.toString()));

				}
				TreeMap<String, Object> params = new TreeMap<>();
				params.put("orderId", orderId);
				params.put("content", contentEdit.getText().toString());
				params.put("starCount", starCount);
				params.put("tagIndex", tagIndexs);

				// Sent under call id 1110, which onSuccessResultHttpData matches to show the toast
				// and finish the screen.
				getData("提交评论", params, 1110);
			}
		});

		tagLayout.getSelectedList();
		// Each star passes its 1-based position, so tapping the third star sets the rating to 3.
		star1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateStars(1);
			}
		});

		star2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateStars(2);
			}
		});

		star3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateStars(3);
			}
		});

		star4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateStars(4);
			}
		});

		star5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateStars(5);
			}
		});
	}

	@Override
	public void initTitleBar() {
		setBackButton();

	}

	@Override
	public void initView() {
		setContentView(R.layout.ac_comment);

		// Status and navigation bar tinting is only turned on from KitKat upward; older versions
		// switch it off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getTintManager().setStatusBarTintEnabled(true);
			getTintManager().setNavigationBarTintEnabled(true);
			getTintManager().setStatusBarTintResource(R.color.title_top_color);
		} else {
			getTintManager().setStatusBarTintEnabled(false);
		}
		setStatusBarDarMode(true);

		tagLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
		orderText = (TextView) findViewById(R.id.it_tv_order);
		nameText = (TextView) findViewById(R.id.it_tv_name);
		numText = (TextView) findViewById(R.id.it_tv_num);
		star1 = (ImageView) findViewById(R.id.iv_star1);
		star2 = (ImageView) findViewById(R.id.iv_star2);
		star3 = (ImageView) findViewById(R.id.iv_star3);
		star4 = (ImageView) findViewById(R.id.iv_star4);
		star5 = (ImageView) findViewById(R.id.iv_star5);
		contentEdit = (EditText) findViewById(R.id.ed_centext);
		starViews.add(star1);
		starViews.add(star2);
		starViews.add(star3);
		starViews.add(star4);
		starViews.add(star5);
		submitButton = (Button) findViewById(R.id.btn_submit);
		// Stays disabled until the 110 reply arrives, so no review can be posted before the tag
		// list has loaded.
		submitButton.setEnabled(false);
		// Draws the default rating with all five stars lit.
		updateStars(starCount);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onSuccessResultHttpData(int callId, Object data) {
		super.onSuccessResultHttpData(callId, data);

		// The same tag list backs both configEntities and the chip adapter, and each chip shows
		// its entry's getValue text.
		if (callId==110&&data!=null) {

			CommentReturnEntity    commentReturnEntity= (CommentReturnEntity)data;
			configEntities= commentReturnEntity.getTagList();


			adapter = new TagAdapter<ConfigEntity>(commentReturnEntity.getTagList()) {

				@Override
				public View getView(FlowLayout parent, int position, ConfigEntity configEntity) {

					TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_flow_tv,
							tagLayout, false);
					tv.setText(configEntity.getValue());
					return tv;
				}
			};
			tagLayout.setAdapter(adapter);

			orderText.setText(commentReturnEntity.getOrder().getOrderNo());
			nameText.setText(commentReturnEntity.getOrder().getTitle());
			numText.setText(commentReturnEntity.getOrder().getPrintDevice());
			submitButton.setEnabled(true);

		}
		else if(callId==1110&&data!=null){

			showToast("评论提交成功");
			this.finish();
		}
	}

	/**
	 * Sets starCount and lights every star whose 1-based position is at most index; for example,
	 * index 3 lights stars 1 to 3 and greys out stars 4 and 5.
	 */
	public void updateStars(int index){
		starCount=index;
		int startIndex=1;
		for(ImageView imageView:starViews){

			if(index>=startIndex){
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.select_satrt));
			}
			else{
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_select_start));
			}
			startIndex++;
		}

	}
}
