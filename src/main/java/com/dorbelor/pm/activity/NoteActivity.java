/*
 * Lists the notes in the local Note table, ordered by publishTime with the descending flag set.
 * The list reloads on every onResume, so notes written or edited in CreateNoteActivity appear on
 * return. A tap opens the editor with that note under "Note_Key". A long press asks for
 * confirmation, deletes the row and reloads. The right button opens the editor with no note.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.NoteListAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Note;
import com.dorbelor.pm.widget.ActionSheetDialog;

import java.util.List;

/**
 * 笔记列表（本地 Note 表）：点击编辑，长按删除，右上角写笔记
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener {
	private NoteListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		((TextView) findViewById(R.id.topbar_title)).setText("我的笔记");
		findViewById(R.id.leftButton).setOnClickListener(this);
		Button rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setText("写笔记");
		rightButton.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listview_note);
		listView.setEmptyView(findViewById(R.id.empty));
		adapter = new NoteListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NoteActivity.this, CreateNoteActivity.class);
				// The "Note_Key" extra tells the editor which note to edit. The new-note path
				// sends no such extra.
				intent.putExtra("Note_Key", (Note) adapter.getItem(position));
				startActivity(intent);
				MCRPStudentApplication.getInstance().applyLeftTransition(NoteActivity.this);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Captured as final because the confirm callback runs later.
				final Note note = (Note) adapter.getItem(position);
				ActionSheetDialog.showConfirmDialog(NoteActivity.this, null, "确定删除这条笔记吗？", null, null,
						new ActionSheetDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								try {
									// A failed delete is only logged, and the list is reloaded
									// either way.
									MCRPStudentApplication.getUserDb().delete(note);
								} catch (DbException e) {
									e.printStackTrace();
								}
								loadNotes();
							}

							@Override
							public void onCancel() {
							}
						});
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also picks up changes made in the editor, which returns to this screen
		// through onResume.
		loadNotes();
	}

	private void loadNotes() {
		List<Note> notes = null;
		try {
			// On a database error notes stays null and is passed to the adapter as is.
			notes = MCRPStudentApplication.getUserDb().findAll(Selector.from(Note.class).orderBy("publishTime", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter.setNotes(notes);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Apart from the right button, only leftButton is wired to this listener.
		if (v.getId() == R.id.rightButton) {
			startActivity(new Intent(this, CreateNoteActivity.class));
			MCRPStudentApplication.getInstance().applyLeftTransition(this);
		} else {
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
		}
	}
}
