/*
 * Last help page. Its close button calls CloseHelp on the host activity, so it must be shown
 * inside HelpActivity or the cast fails.
 */
package kr.co.almevex.sponge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class Help7 extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help7, container, false);
		view.findViewById(R.id.btnCloseBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HelpActivity) getActivity()).CloseHelp();
			}
		});
		return view;
	}
}
