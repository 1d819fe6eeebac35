/*
 * Shows a paged list of school questions, or of the current user's own questions, in a
 * pull-to-refresh list, and opens a question's detail screen when a row is tapped. The host must
 * call the setters before onActivityCreated, because that method reads the search and my-posts
 * flags to choose the refresh mode and the first request. loadQuestions and loadMyQuestions fetch
 * a page through ApiClient and merge user details and answer counts into each Question with
 * fillQuestionDetails. They then append to the list the adapter shares and post codes to handler,
 * which ends the refresh animation. A touch listener reports vertical drag direction to an outer
 * Handler.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.QuestionDetailActivity;
import com.dorbelor.pm.adapter.QuestionListAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.AnswerNum;
import com.dorbelor.pm.models.CommentUser;
import com.dorbelor.pm.models.JsonResultSchoolQuestionByPage;
import com.dorbelor.pm.models.JsonSchoolQuestionByPageData;
import com.dorbelor.pm.models.Question;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;

import java.util.ArrayList;

public class QuestionListFragment extends Fragment implements View.OnClickListener {

	private Activity activity;
	private Handler outerHandler;
	/**
	 * Collects the users of every loaded page; it is only cleared and appended to, never read back
	 * here.
	 */
	private ArrayList<CommentUser> commentUsers = new ArrayList<CommentUser>();
	/**
	 * The same list instance is handed to the adapter, so adding, removing or clearing here
	 * changes what the list shows after notifyDataSetChanged.
	 */
	private ArrayList<Question> questions = new ArrayList<Question>();
	private QuestionListAdapter adapter;
	private PullToRefreshListView pullRefreshList;
	private ListView contentListView;
	private int listType = 0;
	/**
	 * Sent to the server as the question status filter; setQuestionType sets it to 2 for type 0
	 * and to 0 for type 1.
	 */
	private int status = 2;// 0未解决，1已解决
	/**
	 * One-based page index; the request methods send this field rather than their page argument.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	private String searchKey = "";
	private int totalCount = 0;
	private boolean searching = false;
	private boolean showingMyPosts = false;

	public void setOuterHandler(Handler mOuterHandler) {
		this.outerHandler = mOuterHandler;
	}

	public void setMyPost(boolean isMyPost) {
		this.showingMyPosts = isMyPost;
	}

	public void setSearch(boolean isSearch) {
		this.searching = isSearch;
	}

	/**
	 * Any type other than 0 or 1 changes listType but leaves status as it was.
	 */
	public void setQuestionType(int mQuestionType) {
		this.listType = mQuestionType;
		if (mQuestionType == 0) {
			this.status = 2;
		} else if (mQuestionType == 1) {
			this.status = 0;
		}
	}

	@Override
	public void onAttach(Activity mActivity) {
		super.onAttach(mActivity);
		activity = mActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_qa_notice_list,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pullRefreshList = (PullToRefreshListView) view
				.findViewById(R.id.listview_notice_list);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter needs the attached activity, so this runs here and not in onCreateView.
		adapter = new QuestionListAdapter(activity, questions);

		contentListView = pullRefreshList.getRefreshableView();
		contentListView.setAdapter(adapter);
		// Refresh stays off until the listeners are in place; the mode is chosen at the end of
		// this method.
		pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);

		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				com.lidroid.xutils.util.LogUtils.e("onPullDownToRefresh");
				// A pull-down restarts at page 1 and empties the shared list before reloading; in
				// my-posts mode only PULL_FROM_END is set, so this path does not run there.
				pageNumber = 1;
				commentUsers.clear();
				questions.clear();
				adapter.notifyDataSetChanged();
				loadQuestions(pageNumber);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				com.lidroid.xutils.util.LogUtils.e("onPullUpToRefresh");
				// Advances before the request; a failed or rejected request rolls it back to page
				// - 1.
				pageNumber++;
				if (showingMyPosts) {
					loadMyQuestions(pageNumber);
				} else {
					loadQuestions(pageNumber);
				}
			}
		});
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Question mQuestion = (Question) parent.getAdapter().getItem(
						position);
				Intent intent = new Intent(activity,
						QuestionDetailActivity.class);
				intent.putExtra("Question_Id", mQuestion.getId());
				intent.putExtra("Questioner", mQuestion.getName());
				intent.putExtra("School_User_Id", mQuestion.getSchoolUserId());
				// Started with request code 1, so the result goes to the host activity's
				// onActivityResult.
				activity.startActivityForResult(intent, 1);
				MCRPStudentApplication.getInstance()
						.applyLeftTransition(activity);
			}
		});

		// The two true flags pause image loading during both touch scrolling and fling.
		contentListView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(),
				true, true));

		// In search mode nothing loads and refresh stays disabled until search is called.
		if (!searching) {
			if (showingMyPosts) {
				pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				loadMyQuestions(pageNumber);
			} else {
				pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
				loadQuestions(pageNumber);
				// Only the general list reports drag direction, so outerHandler must be set before
				// the user touches it in that mode.
				contentListView.setOnTouchListener(new ScrollTouchListener());
			}
		}
	}

	public void disablePullRefresh() {
		pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		// Resets the page counter but keeps the rows already shown.
		pageNumber = 1;
	}

	public void search(String mSearchKey) {
		searchKey = mSearchKey;
		pageNumber = 1;
		commentUsers.clear();
		// The adapter is not notified here; the cleared rows vanish when message 1 or the next
		// refresh redraws the list.
		questions.clear();
		adapter.setSearchKey(mSearchKey);
		loadQuestions(pageNumber);
		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
	}

	public void removeQuestion(long mQuestionId) {
		if (questions != null && questions.size() > 0) {
			for (int i = 0; i < questions.size(); i++) {
				if (mQuestionId == questions.get(i).getId()) {
					// Removes only the first question with this id.
					questions.remove(i);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void replaceQuestion(long mQuestionId, Question mQuestion) {
		if (questions != null && questions.size() > 0) {
			for (int i = 0; i < questions.size(); i++) {
				if (mQuestionId == questions.get(i).getId()) {
					// While showing status 0, a question whose new state is 1 is dropped from the
					// list instead of being replaced.
					if (status == 0 && mQuestion.getStatu() == 1) {
						questions.remove(i);
					} else {
						questions.set(i, mQuestion);
					}
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Y of the last reported position; it only moves once the finger has travelled more than 5
	 * pixels.
	 */
	private float lastTouchY = 0;
	boolean active = true;

	/** 根据列表上下滑动方向通知外部Handler */
	class ScrollTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking strips the pointer index bits so multi-touch events still match the plain
			// action codes.
			final int action = event.getAction();
			final int maskedAction = action & MotionEvent.ACTION_MASK;
			switch (maskedAction) {
				case MotionEvent.ACTION_DOWN:
					lastTouchY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float tmpY = event.getY();
					// Moving down sends 0 and moving up sends 1. For example, down at 100, a move
					// to 103 sends nothing, a move to 106 sends 0 and sets lastTouchY to 106.
					if (tmpY > (lastTouchY + 5)) {
						outerHandler.sendEmptyMessage(0);
						lastTouchY = tmpY;
					} else if (tmpY + 5 < lastTouchY) {
						outerHandler.sendEmptyMessage(1);
						lastTouchY = tmpY;	
					}
					break;

				default:
					break;
			}
			// Returning false leaves the event to the list, so it still scrolls.
			return false;
		}
	}

	/**
	 * Built on the thread that constructs the fragment, so request callbacks update the list
	 * through it. Code 0 only stops the refresh animation, 1 also redraws rows, and 2 tells the
	 * user all data is loaded.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					pullRefreshList.onRefreshComplete();
					break;
				case 1:
					pullRefreshList.onRefreshComplete();
					adapter.notifyDataSetChanged();
					break;
				case 2:
					ToastUtil.showDefaultToast(activity, "已加载完全部数据", Toast.LENGTH_SHORT);
					pullRefreshList.onRefreshComplete();
					break;
			}
		}
	};

	/** 拼接问答详细信息 */
	public void fillQuestionDetails(ArrayList<CommentUser> users,
			ArrayList<Question> list, ArrayList<AnswerNum> nos) {
		// Works in place on the page's questions. Each gets profile fields from the first user
		// with the same school user id and its answer count from the AnswerNum with the same id;
		// unmatched questions keep their current values.
		for (int i = 0; i < list.size(); i++) {
			Question mQuestion = list.get(i);
			for (int j = 0; j < users.size(); j++) {
				CommentUser mCommentUser = users.get(j);
				if (mCommentUser.getSchoolUserId() == mQuestion
						.getSchoolUserId()) {
					mQuestion.setNickName(mCommentUser.getNickName());
					mQuestion.setName(mCommentUser.getName());
					mQuestion.setIcon(mCommentUser.getIcon());
					mQuestion.setOwnerid(mCommentUser.getUserId());
					mQuestion.setSex(mCommentUser.getSex());
					break;
				}
			}

			for (int k = 0; k < nos.size(); k++) {
				AnswerNum mAnswerNum = nos.get(k);
				if (mAnswerNum.getId() == mQuestion.getId()) {
					mQuestion.setCounts(mAnswerNum.getCounts());
					break;
				}
			}
		}
	}

	/** 获得问答列表 */
	public void loadQuestions(final int page) {
		// Passes pageNumber, pageSize 10, the school id, status and searchKey; the page argument
		// only serves to roll back pageNumber after a failure.
		ApiClient.getInstance().getSchoolQuestionByPage(
				MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				MCRPStudentApplication.getInstance().getPendingCount(), pageNumber,
				pageSize, MCRPStudentApplication.getInstance().getSchoolId(), status, searchKey,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The loading text follows the mode: latest or unresolved for the plain
						// list by listType, and a generic text when searching.
						if (!searching) {
							if (listType == 0) {
								LoadingDialog.show(activity, "正在获取最新答疑列表...");
							} else if (listType == 1) {
								LoadingDialog.show(activity, "正在获取未解决答疑列表...");
							}
						} else {
							LoadingDialog.show(activity, "正在获取答疑列表...");
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error,
							String msg) {
						com.lidroid.xutils.util.LogUtils.e(msg);
						LoadingDialog.dismissDialog();
						resetPageAndNotify();
					}

					public void resetPageAndNotify() {
						// Page 1 is never rolled back; after a failed pull-up from page 2 to 3,
						// pageNumber returns to 2.
						if (page > 1) {
							pageNumber = page - 1;
						}
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
						if (responseInfo != null
								&& !TextUtils.isEmpty(responseInfo.toString())) {
							JsonResultSchoolQuestionByPage mJsonResultSchoolQuestionByPage = com.alibaba.fastjson.JSON
									.parseObject(responseInfo.result,
											JsonResultSchoolQuestionByPage.class);
							if (mJsonResultSchoolQuestionByPage != null
									&& mJsonResultSchoolQuestionByPage
											.getStatus().equals("1")) {
								JsonSchoolQuestionByPageData mJsonSchoolQuestionByPageData = mJsonResultSchoolQuestionByPage
										.getData();
								if (mJsonSchoolQuestionByPageData != null) {
									ArrayList<CommentUser> users = mJsonSchoolQuestionByPageData
											.getUsers();
									ArrayList<Question> list = mJsonSchoolQuestionByPageData
											.getList();
									ArrayList<AnswerNum> nos = mJsonSchoolQuestionByPageData
											.getNos();
									int total = mJsonSchoolQuestionByPageData
											.getTotal();
									// A page is appended only when users, questions and answer
									// counts are all present.
									if (users != null && list != null
											&& nos != null) {
										fillQuestionDetails(users, list, nos);
										commentUsers.addAll(users);
										questions.addAll(list);
										handler.sendEmptyMessage(1);
									}
									// Reports the end only past page 1 once every item is shown:
									// with total 25, the third page brings the size to 25 and
									// sends 2.
									if (questions.size() == total
											&& pageNumber > 1) {
										handler.sendEmptyMessage(2);
									} else {
										handler.sendEmptyMessage(0);
									}
								} else {
									// A success status with no data object is treated as the end
									// of the list.
									handler.sendEmptyMessage(2);
								}
							} else if (mJsonResultSchoolQuestionByPage != null) {
								// A non-success status rolls back the page and shows the server's
								// message.
								resetPageAndNotify();
								ToastUtil.showDefaultToast(
										QuestionListFragment.this.activity,
										mJsonResultSchoolQuestionByPage
												.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
						// Runs after every parsed response, whatever its status.
						LoadingDialog.dismissDialog();
					}
				});
	}

	/** 获得我的问答列表 */
	public void loadMyQuestions(final int page) {
		// Same flow as loadQuestions but without the school id. After a page that is not the last,
		// only message 1 ends the refresh, as there is no else branch sending 0.
		ApiClient.getInstance().getMineQuestionByPage(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				MCRPStudentApplication.getInstance().getPendingCount(), pageNumber, pageSize, status,
				
				searchKey, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Always shows the my-posts text; the search flag is not checked here.
						LoadingDialog.show(activity, "正在获取我的答疑列表...");
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error,
							String msg) {
						com.lidroid.xutils.util.LogUtils.e(msg);
						LoadingDialog.dismissDialog();
						resetPageAndNotify();
					}

					public void resetPageAndNotify() {
						if (page > 1) {
							pageNumber = page - 1;
						}
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
						if (responseInfo != null
								&& !TextUtils.isEmpty(responseInfo.toString())) {
							JsonResultSchoolQuestionByPage mJsonResultSchoolQuestionByPage = com.alibaba.fastjson.JSON
									.parseObject(responseInfo.result,
											JsonResultSchoolQuestionByPage.class);
							if (mJsonResultSchoolQuestionByPage != null
									&& mJsonResultSchoolQuestionByPage
											.getStatus().equals("1")) {
								JsonSchoolQuestionByPageData mJsonSchoolQuestionByPageData = mJsonResultSchoolQuestionByPage
										.getData();
								if (mJsonSchoolQuestionByPageData != null) {
									ArrayList<CommentUser> users = mJsonSchoolQuestionByPageData
											.getUsers();
									ArrayList<Question> list = mJsonSchoolQuestionByPageData
											.getList();
									ArrayList<AnswerNum> nos = mJsonSchoolQuestionByPageData
											.getNos();
									int total = mJsonSchoolQuestionByPageData
											.getTotal();
									if (users != null && list != null
											&& nos != null) {
										fillQuestionDetails(users, list, nos);
										commentUsers.addAll(users);
										questions.addAll(list);
										handler.sendEmptyMessage(1);
									}
									// Uses the same end-of-list rule as loadQuestions: size equal
									// to total, past page 1.
									if (questions.size() == total
											&& pageNumber > 1) {
										handler.sendEmptyMessage(2);
									}
								} else {
									handler.sendEmptyMessage(2);
								}
							} else if (mJsonResultSchoolQuestionByPage != null) {
								resetPageAndNotify();
								ToastUtil.showDefaultToast(
										QuestionListFragment.this.activity,
										mJsonResultSchoolQuestionByPage
												.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
						LoadingDialog.dismissDialog();
					}
				});
	}

}
