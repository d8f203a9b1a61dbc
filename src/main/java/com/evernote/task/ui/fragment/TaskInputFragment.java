/*
 * Backs the new-task input screen. Launch arguments choose the task list and due time, and the
 * filter ids today_task and next_seven_day_task map to the default list. Toolbar icons open a
 * due-time picker, a reminder picker (request 1005), a list chooser (request 1006) and a note
 * menu, and refreshViews tints each icon by whether its value is set. Typed text is capped at 200
 * characters. Closing by back or by tapping the top space saves it as a draft in account
 * preferences, and the next onViewCreated restores and deletes it. Save creates the task through
 * TaskRepository only after TaskMover reports no full sync.
 */
package com.evernote.task.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.evernote.task.event.SyncCompleteEvent;
import com.evernote.task.helper.TaskRepository2;
import com.evernote.task.helper.TaskRepository;
import com.evernote.task.model.Task;
import com.evernote.task.model.TaskNote;
import com.evernote.task.ui.activity.TaskListActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.StringUtils;
import com.obnevio.oldEverTask.R;
import com.obnevio.rxbus.RxBusSubscribe;
import app.util.format.DateFormats;
import picker.DueTimePicker;
import tasksync.TaskMover;
import app.sync3.TaskTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskInputFragment extends BaseRefreshFragment implements PopupMenu.OnMenuItemClickListener
{

	private EditText inputText;////任务名称EditText
	private TextView saveView;/////保存按钮
	private ImageView dueTimeIcon;//////时间按钮
	private ImageView taskListIcon;/////任务组按钮
	private ImageView reminderIcon;/////闹钟按钮
	private ImageView noteIcon;/////关联笔记按钮
	private View backgroundView;

	/**
	 * Built lazily on the first note click once notes exist, then reused for later clicks.
	 */
	private PopupMenu notePopupMenu;//关联笔记点击弹出框

	private TaskTracker reminderTracker = new TaskTracker();
	private TaskRepository taskManager = new TaskRepository(); //////创建任务
	private TaskRepository2 taskListManager = new TaskRepository2();//////获取任务组

	/**
	 * -1L is the no-due-time sentinel tested by updateDueTimeIcon and updateHint; the due-time
	 * picker overwrites it.
	 */
	long dueTime = -1L;
	/**
	 * -1L means no reminder; a picked time replaces it, rounded down to the whole minute in
	 * onActivityResult.
	 */
	private long reminderTime = -1L;
	/**
	 * After onCreateView this is never empty or a filter id: those become "default", the inbox
	 * list.
	 */
	String taskListGuid;
	String taskListTitle;
	private String source;
	private List<TaskNote> relatedNotes = new ArrayList<>();//////关联笔记
	/**
	 * Generated once per fragment instance and used as the guid of the task built in createTask.
	 */
	private String userId = Evernote.generateUuid();
	/**
	 * -1 is the value of Activity.RESULT_OK.
	 */
	@Override
	public int getResultCode() {
		return -1;
	}

	/**
	 * The title extra is added only when taskListTitle is non-null. saveAndFinish nulls it, so
	 * closing by back or by the top space returns an intent with no extras.
	 */
	@Override
	public Intent getResultIntent() {
		Intent i = new Intent();

		if (taskListTitle != null) {
			i.putExtra("task_list_title_extra", taskListTitle);
		}

		return i;
	}


	/**
	 * 让编辑框获得焦点并弹出键盘
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A failure while requesting the keyboard is logged and swallowed, so activity creation
		// still completes.
		try {
			if (inputText != null) {
				NetworkUtils.showSoftKeyboard(inputText, 200);
			}
		} catch (Exception e) {
			EvernoteFragment.LOGGER.error("TaskInputFragment set key board focus got an exception: " + e, null);
		}
	}

	/**
	 * 监听输入并恢复草稿
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//// 最多只允许输入200个字符
		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The save label turns green for any text and grey when empty. Only its color
				// changes; onClick itself ignores empty text.
				if(s!=null) {
					int color = s.length()>0?R.color.task_green:R.color.task_save_disable;
					saveView.setTextColor(ContextCompat.getColor(Evernote.getAppContext(),color));
					String editable = s.toString();
					int len = s.length();
					// Over 200 characters, the text is cut to its first 200 and the cursor moves
					// to the end. For example, pasting 250 characters keeps characters 0 to 199.
					// setText fires this watcher again with length 200, which stops the loop.
					if(len > 200){
						String newStr = editable.substring(0,200);
						inputText.setText(newStr);
						inputText.setSelection(newStr.length());
					}
				}
			}
		});
		// The draft is restored after the watcher is attached, so restored text also recolors the
		// save label.
		String task = getAccount().getPreferences().getString("taskDraft", null);
		if(!TextUtils.isEmpty(task)){
			inputText.setText(task);
		}
		// The key is removed whether or not a draft existed, so each draft is restored at most
		// once.
		getAccount().getPreferences().edit().remove("taskDraft").apply();
	}

	/**
	 * 输入完成的时候，保存草稿
	 */
	private void saveAndFinish() {
		// Only text with non-whitespace content is stored, though it is stored untrimmed;
		// whitespace-only input leaves no draft, since onViewCreated already removed the old one.
		if(!TextUtils.isEmpty(inputText.getText().toString().trim())){
			getAccount().getPreferences().edit().putString("taskDraft", inputText.getText().toString()).apply();
		}
		// Clearing the title makes getResultIntent omit the title extra.
		taskListTitle = null;
		finishActivity();
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = View.inflate(getContext(), R.layout.task_input_layout, null);

		if (getArguments() != null) {
			///启动带入值
			taskListGuid = getArguments().getString("task_list_guid_extra", null);//////任务组id
			dueTime = getArguments().getLong("due_time_extra", -1L);////////设置时间
			taskListTitle = getArguments().getString("task_list_title_extra", null);//////任务组名称
			source = getArguments().getString("from",null);/////启动来源
		}
		// Runs before the default-list substitution below, so the tracker still sees the launch
		// guid.
		trackCreateTask("create_task");

		//////任务组id为空或者id为此时有标识的id时，令任务组id为默认分组id
		if (StringUtils.isEmpty(taskListGuid) ||
				StringUtils.contentEquals(taskListGuid, "today_task") ||
				StringUtils.contentEquals(taskListGuid, "next_seven_day_task")) {
			taskListGuid = "default";////任务组id默认为“default”
			///任务分组名称默认为“收集箱”
			if (getContext() != null) {
				taskListTitle = getContext().getString(R.string.task_inbox);////收集箱
			} else {
				taskListTitle = Evernote.getAppContext().getString(R.string.task_inbox);
			}
		}

		View topSpaceView = rootView.findViewById(R.id.v_space);/////点击关闭
		inputText = (EditText) rootView.findViewById(R.id.et_input);//////任务名输入框
		saveView = (TextView) rootView.findViewById(R.id.tv_save);////保存按钮
		dueTimeIcon = (ImageView) rootView.findViewById(R.id.iv_due_time);////时间按钮
		taskListIcon = (ImageView) rootView.findViewById(R.id.iv_task_list);////任务组按钮
		reminderIcon = (ImageView) rootView.findViewById(R.id.iv_reminder_time);////闹钟按钮
		noteIcon = (ImageView) rootView.findViewById(R.id.iv_task_note);////关联笔记按钮
		backgroundView = rootView.findViewById(R.id.v_background);////背景界面
		boolean isVip = getAccount().getAccountInfo().isVip();
		if (isVip) {
			reminderIcon.setVisibility(View.GONE);
		} else {
			reminderIcon.setVisibility(View.VISIBLE);
		}

		// Every click target routes to this fragment's onClick, which switches on the view id.
		topSpaceView.setOnClickListener(this);
		saveView.setOnClickListener(this);/////保存
		dueTimeIcon.setOnClickListener(this);//////时间
		taskListIcon.setOnClickListener(this);////分组
		reminderIcon.setOnClickListener(this);////闹钟
		noteIcon.setOnClickListener(this);/////关联笔记

		// Needs all the view fields found above, so it must stay after the lookups.
		refreshViews();
		return rootView;
	}

	/**
	 * 按返回键时保存草稿并关闭
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Tests the event's key code, not the keyCode argument. Back saves the draft and is
		// consumed; every other key returns false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			saveAndFinish();
			return true;
		}
		return false;
	}

	final void trackCreateTask(String createTask) {
		// An explicit launch source takes priority. Otherwise the source label comes from the list
		// guid. onCreateView runs the tracker before it replaces the filter ids with default, so
		// an empty guid is labeled as the unorganized list.
		String stringSource = source;
		if (!StringUtils.isEmpty(stringSource)) {
			Tracker2.trackEvent("create_task", createTask, source, null);
		} else {
			if ("today_task".equals(taskListGuid)) {
				Tracker2.trackEvent("create_task", createTask, "from_today", null);
			} else if ("next_seven_day_task".equals(taskListGuid)) {
				Tracker2.trackEvent("create_task", createTask, "from_7days", null);
			} else if (StringUtils.isEmpty(taskListGuid) || taskListGuid.equals("default")) {
				Tracker2.trackEvent("create_task", createTask, "from_unorganized", null);
			} else {
				Tracker2.trackEvent("create_task", createTask, "from_tasklist", null);
			}
		}
	}

	/**
	 * A transparent color filter leaves the "set" drawable in its own colors, while the "unset"
	 * drawable is tinted grey.
	 */
	private void updateDueTimeIcon() {
		if (dueTime != -1L) {
			dueTimeIcon.setImageResource(R.drawable.ic_new_task_due_time_setted);
			dueTimeIcon.setColorFilter(Color.TRANSPARENT);
		} else {
			dueTimeIcon.setImageResource(R.drawable.ic_new_task_due_time_unset);
			dueTimeIcon.setColorFilter(getResources().getColor(R.color.yxcommon_day_616161));
		}
	}

	private void updateReminderIcon() {
		if (reminderTime != -1L) {
			reminderIcon.setImageResource(R.drawable.ic_new_task_reminder_time_setted);
			reminderIcon.setColorFilter(Color.TRANSPARENT);
		} else {
			reminderIcon.setImageResource(R.drawable.ic_new_task_reminder_time_unset);
			reminderIcon.setColorFilter(getResources().getColor(R.color.yxcommon_day_616161));
		}
	}

	private void updateNoteIcon() {
		if (relatedNotes.isEmpty()) {
			noteIcon.setImageResource(R.drawable.ic_new_task_note_unset);
			noteIcon.setColorFilter(getResources().getColor(R.color.yxcommon_day_616161));
		} else {
			noteIcon.setImageResource(R.drawable.ic_new_task_note_setted);
			noteIcon.setColorFilter(Color.TRANSPARENT);
		}
	}

	/**
	 * For the default list, the title is reset to the inbox string before the hint is built.
	 */
	private void updateHint() {
		if (StringUtils.contentEquals(taskListGuid, "default")) {
			taskListTitle = getString(R.string.task_inbox);
		}
		CharSequence text;
		if (dueTime != -1L) {
			String dueTimeText;
			// A due time today shows the today string; any other day goes through DateFormats with
			// the year and no-year patterns.
			if (DateUtils.isToday(dueTime)) {
				dueTimeText = getString(R.string.task_today);////今天
			} else {
				dueTimeText = DateFormats.formatTimeOrDate(dueTime, getContext()
								.getString(R.string.task_today),
						getContext().getString(R.string.task_time_format_with_year),
						getContext().getString(R.string.task_time_format_without_year));
			}
			text = getString(R.string.add_task_with_due_time, taskListTitle, dueTimeText);
		} else {
			text = getString(R.string.add_task_without_due_time, taskListTitle);
		}
		inputText.setHint(text);
	}

	final void refreshViews() {
		// Runs first because it may reset taskListTitle, which the rest of the screen reads.
		updateHint();
		if (StringUtils.contentEquals(taskListGuid, "default")) {
			taskListIcon.setImageResource(R.drawable.ic_new_task_list_unset);
			taskListIcon.setColorFilter(getResources().getColor(R.color.yxcommon_day_616161));
		} else {
			taskListIcon.setImageResource(R.drawable.ic_new_task_list_setted);
			taskListIcon.setColorFilter(Color.TRANSPARENT);
		}
		updateDueTimeIcon();
		updateReminderIcon();
		updateNoteIcon();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1005: ///闹钟
				if (resultCode == Activity.RESULT_OK && data != null) {
					data.getLongExtra("EXTRA_RESULT_ORIGINAL_DATE", -1L);
					long pick = data.getLongExtra("EXTRA_RESULT_DATE", -1L);
					// A result of exactly 0 is tracked as a cleared pick; 0, a negative value or a
					// missing extra (-1) all reset reminderTime to -1 below.
					if (pick == 0) {
						Tracker2.trackEvent("task", "time_reminder", "picker_clean", null);
					} else {
						Tracker2.trackEvent("task", "time_reminder", "picker_finish", null);
					}

					if (pick > 0) {
						// A positive pick is cut to the whole minute. For example, 10:15:42.500
						// becomes 10:15:00.000.
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(pick);
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.MILLISECOND, 0);
						reminderTime = c.getTimeInMillis(); ///提醒时间
					} else {
						reminderTime = -1L;
					}
					updateReminderIcon();////使提醒按钮有颜色
				} else if (resultCode == Activity.RESULT_CANCELED) {
					Tracker2.trackEvent("task", "time_reminder", "picker_cancel", null);
				}
				break;
			// The list chooser's result: the chosen list is loaded by guid and handed to
			// DefaultTaskListObserver; an empty guid is ignored.
			case 1006: ///分组
				if (resultCode == Activity.RESULT_OK && data != null) {
					String taskListGuid = data.getStringExtra("selected_task_list_guid_extra");
					if (!StringUtils.isEmpty(taskListGuid)) {
						this.taskListManager.getTask(taskListGuid).subscribe(new DefaultTaskListObserver(this,taskListGuid));
					}
				}
				break;
			// Request 1007 is consumed here and not passed to super.
			case 1007:
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	private void collectNoteIds() {
		ArrayList<String> noteIds = new ArrayList<>();
		if (relatedNotes != null) {
			for (TaskNote note : relatedNotes) {
				noteIds.add(note.taskId);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The top space acts as the close area and keeps a draft, like the back key.
			case R.id.v_space://点击关闭
				saveAndFinish();
				break;
			case R.id.tv_save:
			{
				// Empty text does nothing. Otherwise the task is created only when checkSync
				// reports no full sync; when it does, this path creates nothing.
				if (inputText == null || StringUtils.isEmpty(inputText.getText())) {
					return;
				}
                TaskMover.getInstance().checkSync(getContext(), taskListGuid, new TaskMover.SyncCheckCallback() {
                    @Override
                    public void onChecked(boolean isFullSync) {
                        if (!isFullSync) {
							createTask(TaskInputFragment.this);/////保存任务
                        }
                    }
                });
			}
				break;
			case R.id.iv_task_list:
				// The chooser opens with the current list preselected, and its result comes back
				// as request 1006.
				startActivityForResult(TaskListActivity.createIntent(getContext(), taskListGuid, taskListTitle), 1006);
				break;
			case R.id.iv_reminder_time:
				Tracker2.trackEvent("new_task","alert_time_sets","alert_time_sets",null);
				// The first tracking event is sent even when the fragment is detached and the
				// picker cannot open.
				if (getContext() == null) {
					return;
				}
				Tracker2.trackEvent("task", "time_reminder", "picker_show", null);
				Intent reminderIntent = new Intent(getContext(), DateTimePickerActivity.class);
				// The picker opens at the existing reminder, or at the current time when none is
				// set.
				if (reminderTime > 0) {
					reminderIntent.putExtra("EXTRA_DATE", reminderTime);
				} else {
					reminderIntent.putExtra("EXTRA_DATE", System.currentTimeMillis());
				}
				reminderIntent.putExtra("EXTRA_SHOW_NEUTRAL_BUTTON", true);
				startActivityForResult(reminderIntent, 1005);
				break;
			case R.id.iv_task_note: {
				// With no notes, a click takes the add path; once notes exist, it opens the
				// reset/cancel menu instead.
				if (relatedNotes.isEmpty()) {
					/////点击关联笔记
					collectNoteIds();
					Tracker2.trackEvent("new_task","related_note_add","related_note_add",null);
				} else {
					Context context = getContext();
					// Falls back to the application context when the fragment is detached, so the
					// menu can still be built.
					if (getContext() == null) {
						context = Evernote.getAppContext();
					}
					if (notePopupMenu == null) {
						notePopupMenu = new PopupMenu(context, noteIcon);
						notePopupMenu.inflate(R.menu.task_note_operation_menu);///取消修改
						notePopupMenu.setOnMenuItemClickListener(this);
					}
					notePopupMenu.show();
					Tracker2.trackEvent("new_task","related_note_review","related_note_review",null);
				}
			}
			break;
			case R.id.iv_due_time:
				Tracker2.trackEvent("new_task","task_time_sets","task_time_sets",null);
				// The picker opens at the current dueTime (-1 when unset). A selection updates
				// only the due-time icon and the hint; the list icon is left alone.
				DueTimePicker.show(getContext(),new DueTimePicker.DueTimeListener() {
					@Override
					public void onDueTimeSelected(long millis) {
						dueTime = millis;
						TaskInputFragment.this.updateDueTimeIcon();
						TaskInputFragment.this.updateHint();
					}

					@Override
					public void dismiss() {
					}
				},  dueTime);

				break;
		}
	}

	/**
	 * Builds the task from the fragment's current state: the title is the untrimmed input, and -1
	 * due and reminder times are passed through unchanged. The list of related notes is handed to
	 * the builder, and TaskCreateObserver receives the create result.
	 */
	static void createTask(TaskInputFragment taskInputFragment) {
		Task.TaskBuilder taskBuilder = Task.newTask();
		taskBuilder.setGuid(taskInputFragment.userId);
		taskBuilder.setTaskListTitle(taskInputFragment.taskListTitle);
		taskBuilder.setTitle(taskInputFragment.inputText.getText().toString());
		taskBuilder.setDueTime(taskInputFragment.dueTime);
		taskBuilder.setReminderTime(taskInputFragment.reminderTime);
		taskBuilder.setTaskListId(taskInputFragment.taskListGuid);
		taskBuilder.setTaskNotes(taskInputFragment.relatedNotes);
		Task task = taskBuilder.build();
		Task finalTask = task;
		taskInputFragment.taskManager.createTask(finalTask).subscribe(new TaskCreateObserver(taskInputFragment));
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.task_note_reset:
				Tracker2.trackEvent("task", "new_task", "update_note", null);
				collectNoteIds();
				notePopupMenu.dismiss();  ///修改笔记
				return true;
			case R.id.task_note_cancel://取消
				Tracker2.trackEvent("task", "new_task", "cancel_relation", null);
				relatedNotes.clear();
				updateNoteIcon();
				notePopupMenu.dismiss();
				return true;
		}
		notePopupMenu.dismiss();
		return false;
	}
	@Keep
	@RxBusSubscribe
	public void syncCompleteRefresh(SyncCompleteEvent event) {
		String stringRef = taskListGuid;
		taskListManager.getTask(stringRef).subscribe(new DefaultTaskListObserver(this,stringRef));
	}

}
