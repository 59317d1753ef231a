/*
 * Help page five: inflates fragment_help5 without attaching it, leaving the container to its host
 * pager.
 */
package kr.co.almevex.sponge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class Help5 extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_help5, container, false);
	}
}
