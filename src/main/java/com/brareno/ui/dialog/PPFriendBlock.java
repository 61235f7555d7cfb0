/*
 * Lists the user's friends in a grid with a block or unblock button per friend, loading them 20 at
 * a time from PPCore. consistGridView fetches the first page and creates the adapter. The scroll
 * listener then requests each following page at offset friendList.size() once the last loaded row
 * is visible, and two flags keep a single request in flight and stop paging at the server's total
 * count. Tapping a button flips a friend's state through setFriendBlock, asking for confirmation
 * only when blocking, and the row is redrawn after the server accepts the change. Closing by
 * button or back key finishes the screen and reports a view-close event.
 */
package com.brareno.ui.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.PPServiceCallback;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.PagingResult;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.ImageDownCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.ArrayList;
import java.util.List;

public class PPFriendBlock extends PPWhiteBaseDialog {

	/**
	 * Page size for every listFriendAll request, both the first page and each following one.
	 */
	private static final int QUERY_SIZE = 20;

	/**
	 * Backing list shared by the adapter and both paging callbacks; its size is the offset of the
	 * next page.
	 */
	List<FriendItem> friendList = new ArrayList<FriendItem>();
	GridView gvFriend;
	BlockAdapter friendAdapter;
	/**
	 * True while a next-page request is out, so repeated onScroll calls at the bottom do not send
	 * duplicates.
	 */
	boolean isItemRequesting = false;
	/**
	 * Set once the loaded count reaches the server total, after which no further pages are
	 * requested.
	 */
	boolean isAllItemRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Utility.checkValidInstance(true)) {
			finish();
		} else {
			this.setTitle(getString(R.string.pp_friend_block));
			
			gvFriend = (GridView) findViewById(R.id.friend_break);

			// The title-bar close button goes through the same path as the back key.
			titleView.setCloseImageClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FinishAndEventCall();
				}
			});

			consistGridView();

			gvFriend.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// load the next page once the last loaded item becomes visible
					if (totalItemCount > 0 && totalItemCount == friendList.size()) {
						// The bottom is reached when the visible window ends at the last item,
						// e.g. firstVisibleItem 8 plus 12 visible rows equals the 20 loaded.
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							if (!isItemRequesting && !isAllItemRequested) {
								// Set before the call so scroll events arriving while the request
								// is pending are ignored.
								isItemRequesting = true;
								PPCore.getInstance().listFriendAll(new PPServiceCallback<PagingResult<ContactFriend>>() {
									@Override
									public void onSuccess(PagingResult<ContactFriend> resultData) {
										List<ContactFriend> inputObject = resultData.getList();
										for (ContactFriend friend : inputObject) {
											friendList.add(new FriendItem(friend, null));
										}
										// With a total of 45, the second page leaves 40 < 45, so
										// paging stays open; the third page at offset 40 brings
										// the list to 45 and marks everything requested.
										if(friendList.size() < resultData.getTotalCount()){
											isItemRequesting = false;
										}else{
											isAllItemRequested = true;
											isItemRequesting = false;
										}
										
										friendAdapter.notifyDataSetChanged();
									}

									@Override
									public void onFail(int errorCode, String message) {
										// Only the in-flight flag is cleared, so scrolling to the
										// bottom again retries the same offset.
										isItemRequesting = false;
										Toast.makeText(PPFriendBlock.this, message, Toast.LENGTH_SHORT).show();
									}
								},new PagingParam(friendList.size(),QUERY_SIZE));	
							}
						}
					}
				}
			});
		}
	};

	@Override
	protected void init() {
		layoutId = R.layout.pp_white_base_noscroll_screen;
		PPLog.d("pplus", "PPFriendBlock init() called!");
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_diag_friend_break;
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back handling so the close event is reported on this path too.
		FinishAndEventCall();
	}

	private void consistGridView() {

		// The first page starts at offset 0. The adapter is created only after this page arrives,
		// so until then the grid has no items and the scroll listener requests nothing.
		PPCore.getInstance().listFriendAll(new PPServiceCallback<PagingResult<ContactFriend>>() {
			@Override
			public void onSuccess(PagingResult<ContactFriend> resultData) {
				List<ContactFriend> inputObject = resultData.getList();
				for (ContactFriend friend : inputObject) {
					friendList.add(new FriendItem(friend, null));
				}

				friendAdapter = new BlockAdapter(friendList);
				gvFriend.setAdapter(friendAdapter);
			}

			@Override
			public void onFail(int errorCode, String message) {
				// On failure no adapter is set and the grid stays empty.
				Toast.makeText(PPFriendBlock.this, message, Toast.LENGTH_SHORT).show();
			}
		}, new PagingParam(0, QUERY_SIZE));
	}

	/**
	 * Sends the opposite of the item's current state and updates the local status only on success,
	 * so a failed call leaves the row as it was.
	 */
	final void setFriendBlock(final FriendItem list) {
		final boolean block = !list.isBlock();
		PPCore.getInstance().setFriendBlock(new PPServiceCallback<String>() {
			@Override
			public void onSuccess(String resultData) {
				list.setBlock(block);
				friendAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(int errorCode, String message) {
				Toast.makeText(PPFriendBlock.this, message, Toast.LENGTH_SHORT).show();
			}
		}, list.friend.getMemberId(), block);
	}

	/**
	 * Shared by the close button and the back key: it finishes the activity, then reports close
	 * event 4 to JSONManager.
	 */
	final void FinishAndEventCall() {
		this.finish();
		JSONManager.invokeOnViewClose(4);
	}

	class BlockAdapter extends ArrayAdapter<FriendItem> {

		public BlockAdapter(List<FriendItem> inputItems) {
			super(getApplicationContext(), R.layout.pp_white_diag_friend_break_item, inputItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FriendItem item = getItem(position);

			// Recycled rows are safe to reuse because every view's content and visibility are set
			// again below on each call.
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(getApplicationContext());
				convertView = li.inflate(R.layout.pp_white_diag_friend_break_item, parent, false);
			}

			ImageView profile_img = (ImageView) convertView.findViewById(R.id.profile_image);
			ImageView block_img = (ImageView) convertView.findViewById(R.id.profile_block_image);
			// The first bind of a friend creates an image loader and keeps it on the item, so
			// later binds and recycled rows reuse that loader instead of starting another.
			if (item.profileImage == null) {
				item.profileImage = new PPUrlImage(Utility.getBitmapDrawable(R.drawable.pp_user_icon_default, getResources()),
						Utility.getBitmapDrawable(R.drawable.pp_bg_loading, getResources()), item.friend.getProfileImgUrl());
				profile_img.setImageDrawable(item.profileImage.getPromotionBannerImg(new ImageDownCallback() {
					public void loadComplete(byte[] bytes) {
						// A completed load refreshes the whole grid, so this row is rebound
						// through the else branch and picks up getImage().
						if (null != item && item.profileImage.isLoadingComplete()) {
							if (null != friendAdapter) {
								friendAdapter.notifyDataSetChanged();
							}
						}
					}

					// A failed download is only logged; later binds find loading incomplete and
					// show the default icon.
					public void loadFail(final int errorCode, final String message) {
						PPLog.i("pplus", "error image download:" + errorCode);

					}
				}));
			} else {
				// Until loading completes, the row shows the default icon.
				if (item.profileImage.isLoadingComplete()) {
					profile_img.setImageDrawable(item.profileImage.getImage());
				} else {
					profile_img.setImageDrawable(Utility.getBitmapDrawable(R.drawable.pp_user_icon_default, getResources()));
				}
			}

			TextView nickname = (TextView) convertView.findViewById(R.id.txt_nickname);
			nickname.setText(item.friend.getNickname());

			Button btn_block = (Button) convertView.findViewById(R.id.btn_block);
			Button btn_unblock = (Button) convertView.findViewById(R.id.btn_unblock);

			// Blocked friends get the block overlay and only the unblock button; other friends get
			// only the block button.
			if (item.isBlock()) {
				block_img.setVisibility(View.VISIBLE);
				btn_block.setVisibility(View.GONE);
				btn_unblock.setVisibility(View.VISIBLE);
			} else {
				block_img.setVisibility(View.GONE);
				btn_block.setVisibility(View.VISIBLE);
				btn_unblock.setVisibility(View.GONE);
			}

			// Both buttons use the same listener type, which picks the action from the item's
			// current state rather than from which button was pressed.
			btn_block.setOnClickListener(new BtnClickListener(item));
			btn_unblock.setOnClickListener(new BtnClickListener(item));

			return convertView;
		}
	}

	class BtnClickListener implements View.OnClickListener {
		FriendItem mItem;

		public BtnClickListener(FriendItem item) {
			mItem = item;
		}

		@Override
		public void onClick(View v) {
			// Blocking asks for confirmation first, while unblocking is sent at once.
			if (!mItem.isBlock()) {
				AlertDialog originalDiag = UIHelper.makeConfirmDiag(PPFriendBlock.this, getString(R.string.pp_friend_block_noti1), true, new View.OnClickListener() {
					public void onClick(View v) {
						setFriendBlock(mItem);
					}
				}, R.string.pp_confirm);
				try {
					originalDiag.show();
				} catch (Exception e) {
				}
			} else {
				setFriendBlock(mItem);
			}
		}
	}

	class FriendItem {
		ContactFriend friend;
		PPUrlImage profileImage;

		public FriendItem(ContactFriend friend, PPUrlImage image) {
			super();
			this.friend = friend;
			this.profileImage = image;
		}

		/**
		 * A friend counts as blocked only when the status code equals "BLIND"; any other code,
		 * including "OK", reads as not blocked.
		 */
		boolean isBlock() {
			return friend.getStatusCd().equals("BLIND");
		}

		/**
		 * Writes the same status codes that isBlock reads, so the local state matches the change
		 * the server accepted.
		 */
		void setBlock(boolean block) {
			if (block)
				friend.setStatusCd("BLIND");
			else
				friend.setStatusCd("OK");
		}
	}

}
