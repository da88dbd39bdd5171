/*
 * Fetches the latest comment summary for a shop and fills a comment preview with it. A count of
 * "0" shows the no-comment layout and hides every comment field. Any other count fills and shows
 * the author, date, content, rating and total. A failed fetch is logged and becomes null, which
 * leaves all views untouched.
 */
package cc.hefei.bbs.task.life;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.LastCommentInfo;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.task.CommonAsyncTask;

public class GetLastCommentStatusTask extends
		CommonAsyncTask<LastCommentInfo> {

	TextView txt_usename;
	TextView txt_dateline;
	TextView txt_com_content;
	TextView txt_total_comment;
	private String s_id;
	View username_comment_layout;
	View no_comment_layout;
	RatingBar rating_usename;

	public GetLastCommentStatusTask(Context context, int resId,
			TextView txt_usename,
			RatingBar rating_usename,
			TextView txt_dateline,
			TextView txt_com_content, TextView txt_total_comment,
			String shop_id,View username_comment_layout,View no_comment_layout) {
		super(context, resId);
		this.txt_usename = txt_usename;
		this.txt_dateline = txt_dateline;
		this.txt_com_content = txt_com_content;
		this.txt_total_comment = txt_total_comment;
		this.rating_usename = rating_usename;
		// The shop_id argument is stored as s_id, the id later sent to getLastCommentStatus.
		this.s_id = shop_id;
		this.username_comment_layout = username_comment_layout;
		this.no_comment_layout = no_comment_layout;
	}

	@Override
	public void onAfterDoInBackgroup(LastCommentInfo result) {
		// A null result, from a failed fetch, skips both branches so the preview keeps its
		// previous state.
		if (result != null) {
			// The count arrives as a string and is compared literally with "0", so only that exact
			// text selects the empty state.
			if(result.getCmt_count().equals("0")){
				username_comment_layout.setVisibility(View.GONE);
				no_comment_layout.setVisibility(View.VISIBLE);
				txt_total_comment.setVisibility(View.GONE);
				txt_usename.setVisibility(View.GONE);
				txt_dateline.setVisibility(View.GONE);
				rating_usename.setVisibility(View.GONE);
				txt_com_content.setVisibility(View.GONE);
			}else{
				
				// Both layouts are set in each branch, so switching between the empty and filled
				// states always leaves exactly one of them visible.
				username_comment_layout.setVisibility(View.VISIBLE);
				no_comment_layout.setVisibility(View.GONE);
				txt_usename.setText(result.getCommentIfo().getU_name());
				txt_dateline.setText(result.getCommentIfo().getDateline());
				txt_com_content.setText(result.getCommentIfo().getContent());
				// R.string.txt_tiao is a format string with the count as its argument; for
				// example, a count of "12" fills its placeholder with 12.
				txt_total_comment.setText(context.getResources().getString(R.string.txt_tiao, result.getCmt_count()));
				rating_usename.setRating(result.getCommentIfo().getGrade());
				txt_total_comment.setVisibility(View.VISIBLE);
				txt_usename.setVisibility(View.VISIBLE);
				txt_dateline.setVisibility(View.VISIBLE);
				rating_usename.setVisibility(View.VISIBLE);
				txt_com_content.setVisibility(View.VISIBLE);
				
			}
		}
	}

	@Override
	public LastCommentInfo onDoInBackgroup() {

		LastCommentInfo result;
		try {
			result = ((BBSApplication) mApplication).getApi()
					.getLastCommentStatus(s_id);
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			result = null;
		}
		return result;

	}

	/**
	 * Left empty, so cancelling the progress dialog triggers no extra action in this task.
	 */
	@Override
	protected void onDialogCancel() {
	}

}
