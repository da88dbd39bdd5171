/*
 * Fetches one page of comments for the given s_id as a paged list task. BaseListAsyncTask receives
 * the list view, refresh info and adapter, and this class supplies only the network fetch. The
 * page number is read from listRefresh.page.
 */
package cc.hefei.bbs.task.life;

import android.content.Context;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.CommentListInfo;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class GetCommentListTask extends
		BaseListAsyncTask<CommentListInfo> {

	private String s_id;

	public GetCommentListTask(Context context,
			PullToRefreshListView listview, ListFooterView footer,
			RefreshInfo refreshInfo, BaseListAdapter adapter,
			String s_id) {
		super(context, listview, refreshInfo, adapter);
		this.s_id = s_id;
	}

	@Override
	public List<CommentListInfo> onDoInBackgroup()
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Exceptions are not caught here; they propagate to the base list task, and the page comes
		// from the inherited listRefresh.
		return ((BBSApplication) this.mApplication).getApi()
				.getCommentList(s_id, listRefresh.page);
	}

}
