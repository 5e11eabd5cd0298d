/*
 * Hosts an EvaluationFragment for the user id in the "userId" extra, adds it to the profile
 * fragment container of a shared layout, and sets the screen title on each resume.
 */
package cc.selsanix.activity;

import android.os.Bundle;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.fragment.EvaluationFragment;

public class EvaluationListActivity extends BaseActivity {
	private EvaluationFragment evaluationFragment;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRestarting) {
			return;
		}
		setContentView(R.layout.activity_reg_profile_info);
		userId = getIntent().getStringExtra("userId");
		// The id is null when the extra is missing, and it is passed on unchecked.
		evaluationFragment = new EvaluationFragment(this, 0, userId);
		getSupportFragmentManager().beginTransaction().add(R.id.profile_fragment_container, evaluationFragment).commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitleText(getString(R.string.evaluation_title));
	}
}
