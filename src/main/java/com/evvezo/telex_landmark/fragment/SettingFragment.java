/*
 * Shows two checkboxes that mirror the notification-show and notification-sound flags held by
 * Store_pref, and writes each toggle back to it. onCreateView inflates the layout, builds the
 * Store_pref from the host activity, then Bindview finds the boxes, checks them from the stored
 * flags and attaches the listeners. The Store_pref must exist before Bindview runs, because
 * Bindview reads it straight away.
 */
package com.evvezo.telex_landmark.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evvezo.telex_landmark.R;
import com.evvezo.telex_landmark.util.Store_pref;

public class SettingFragment extends Fragment {
	Store_pref mStore_pref;
	CheckBox chbx_notification_show;
	CheckBox chbx_notification_sound;
	
	/**
	 * Saves the box's new state as the show flag, then logs the value read back.
	 */
	CompoundButton.OnCheckedChangeListener chbx_notification_show_listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				mStore_pref.set_is_notification_show(true);
				Log.i("get_is_notification_show", mStore_pref.get_is_notification_show()+"");
			}else{
				mStore_pref.set_is_notification_show(false);
				Log.i("get_is_notification_show", mStore_pref.get_is_notification_show()+"");
			}
		}
	};
	
	/**
	 * Saves the box's new state as the sound flag, then logs the value read back.
	 */
	CompoundButton.OnCheckedChangeListener chbx_notification_sound_listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				mStore_pref.set_is_notification_sound(true);
				Log.i("get_is_notification_sound", mStore_pref.get_is_notification_sound()+"");
			}else{
				mStore_pref.set_is_notification_sound(false);
				Log.i("get_is_notification_sound", mStore_pref.get_is_notification_sound()+"");
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_layout, container, false);
		// Must run before Bindview, which reads mStore_pref at once and would otherwise hit a null
		// field.
		initializationObject();
		Bindview(view);
		return view;
	}

	private void initializationObject(){
		mStore_pref = new Store_pref(getActivity());
	}
	
	private void Bindview(View view){
		chbx_notification_show = (CheckBox) view.findViewById(R.id.chbx_notification_show);
		chbx_notification_sound = (CheckBox) view.findViewById(R.id.chbx_notification_sound);
		Log.i("get_is_notification_show", mStore_pref.get_is_notification_show()+"");
		Log.i("get_is_notification_sound", mStore_pref.get_is_notification_sound()+"");
		
		// A false flag leaves the box in whatever state the layout gives it, since only true flags
		// are applied here.
		if(mStore_pref.get_is_notification_show()){ chbx_notification_show.setChecked(true);}
		if(mStore_pref.get_is_notification_sound()){ chbx_notification_sound.setChecked(true);}
		
		// Listeners are attached after the initial setChecked calls, so restoring the saved state
		// does not write it back.
		chbx_notification_show.setOnCheckedChangeListener(chbx_notification_show_listener);
		chbx_notification_sound.setOnCheckedChangeListener(chbx_notification_sound_listener);
	}
}
