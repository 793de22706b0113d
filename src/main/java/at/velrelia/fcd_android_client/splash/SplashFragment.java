/*
 * Keeps the text and progress-bar settings in fields, and update pushes all of them to the views;
 * each setter calls update. Before onCreateView and after onDestroyView the view references are
 * null, so update returns at once. The stored values then wait for the next onCreateView, which
 * applies them all.
 */
package at.velrelia.fcd_android_client.splash;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.velrelia.fcd_android_client.R;

/**
 * Shown during start-up: a message and the download progress. Values set before the view exists
 * are kept and shown once it is created.
 */
public class SplashFragment extends Fragment {

	private String message;
	private int progress;
	/**
	 * Starts at 100, so without setMax a progress value reads as a share of 100, e.g. 40 fills 40
	 * percent.
	 */
	private int max = 100;
	private boolean indeterminate;
	/**
	 * False by default, so the bar stays INVISIBLE until setProgressVisible(true). INVISIBLE still
	 * takes its space in the layout.
	 */
	private boolean progressVisible;

	private TextView label;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.splash_layout, container, false);
		label = (TextView) view.findViewById(R.id.splash_label);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		update();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With the references dropped, update does nothing while no view exists, so the setters
		// stay callable then.
		label = null;
		progressBar = null;
	}

	public void setMessage(String message) {
		this.message = message;
		update();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		update();
	}

	public void setMax(int max) {
		this.max = max;
		update();
	}

	public void setProgressIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
		update();
	}

	public void setProgressVisible(boolean visible) {
		this.progressVisible = visible;
		update();
	}

	private void update() {
		// label and progressBar are set and cleared together, so checking label covers both.
		if (label == null) {
			return;
		}
		label.setText(message);
		progressBar.setIndeterminate(indeterminate);
		// Max is applied before progress because ProgressBar clamps progress to its current max.
		// For example, with max 200 and progress 150, setting progress first under the default max
		// of 100 would cut it to 100.
		progressBar.setMax(max);
		progressBar.setProgress(progress);
		progressBar.setVisibility(progressVisible ? View.VISIBLE : View.INVISIBLE);
	}
}
