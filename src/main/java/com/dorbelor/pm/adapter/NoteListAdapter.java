/*
 * Lists notes, each row showing a thumbnail, the publish date and time, a mark text and the
 * content. The list is supplied after construction through setNotes, and the count stays zero
 * until then. Each row view is inflated once and then reused, and its child views are looked up by
 * id on every bind.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.models.Note;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.ImageOptions;

import java.util.List;

public class NoteListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Note> notes;

	/**
	 * Replaces the list reference only; call notifyDataSetChanged afterwards to redraw.
	 */
	public void setNotes(List<Note> NoteList) {
		this.notes = NoteList;
	}

	public NoteListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return notes != null ? notes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return notes != null ? notes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_note_listview_item, parent, false);
		}
		ImageView note_image = (ImageView) ViewFinder.find(convertView,
				R.id.iv_note_image);
		TextView note_time = (TextView) ViewFinder.find(convertView,
				R.id.tv_note_time);
		TextView note_course = (TextView) ViewFinder.find(convertView,
				R.id.tv_note_course);
		TextView note_detail = (TextView) ViewFinder.find(convertView,
				R.id.tv_note_detail);
		Note noteItem = notes.get(position);
		// Only the first image path is shown; without it the row falls back to the notes default
		// drawable, which differs from the loader's placeholder.
		if(!TextUtils.isEmpty(noteItem.getImgPath1())){
			ImageLoader.getInstance().displayImage("file://" + noteItem.getImgPath1(),
					note_image, ImageOptions.layoutOptions(R.drawable.image_common_default_pics_bg));
		}else{
			note_image.setImageResource(R.drawable.image_notes_notesdefault);
		}
		// The date and the time of the same publish time are joined by three spaces.
		note_time.setText(DateUtils.formatDate(noteItem.getPublishTime()) + "   "
				+ DateUtils.formatTime(noteItem.getPublishTime()));
		note_course.setText(noteItem.getMark());
		note_detail.setText(noteItem.getContent());
		return convertView;
	}

}
