/*
 * Lets the user rate an order from one to five stars with a written comment and, on the "buyer"
 * side, reason labels picked from a grid. initData reads the extras and may ask
 * EvaluationActivityPresenter for the stored evaluation and for the label catalogue. init binds
 * the views and sets a default of five stars. Each score change goes through setScore, which
 * redraws the stars and, for buyers, refilters CrashData.labels down to those whose level equals
 * the score. The submit menu item validates score and comment and hands them to the presenter,
 * while back asks for confirmation before finishing.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.EvalReasonAdapter;
import cc.selsanix.app.CrashData;
import cc.selsanix.component.AlertDialog;
import cc.selsanix.component.MyGridView;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.Evaluate;
import cc.selsanix.datacenter.model.Label;
import cc.selsanix.datacenter.model.OrderChat;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.presenter.EvaluationActivityPresenter;
import cc.selsanix.utils.StringUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class EvaluationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Current star count: 0 means nothing is chosen and fails validateInput, while 1 to 5 select a
     * row of lit stars and a label level.
     */
    private int score = 0;

    private OrderChat order;

    /**
     * After initData this is "buyer", "seller" or whatever other value the extra carried; only
     * those two named values change the layout and the reason handling.
     */
    public String showType;

    private EvaluationActivityPresenter presenter;

    private ImageView user_head_pic, star1, star2, star3, star4, star5;

    private TextView evalLabel, label;

    private EditText commentInput;

    private MyGridView reasonGrid;

    private EvalReasonAdapter reasonAdapter;

    /**
     * Labels of the current score's level; filterLabelsByScore refills this same list, which is
     * the one handed to the reason adapter.
     */
    private List<Label> list = new ArrayList<Label>();

    private AlertDialog alertDialog;

    private Evaluate evaluate;

    /**
     * False makes the screen read-only: the stars get no click listeners, the comment box is
     * disabled and reasons cannot be toggled.
     */
    private boolean editable = true;

    private String orderSn;

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EvaluationActivityPresenter(this);
        setContentView(R.layout.activity_evaluation);
    }

    @Override
    protected boolean showsCloseButton() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitleText(getString(R.string.comment));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Copies the stored evaluation into the controls and does nothing until showEvaluate has set
     * it. Buyers also get its reasons marked as selected in the grid; every other side gets only
     * score and comment.
     */
    private void fillEvaluate() {
        List<Label> tmpList = new ArrayList<Label>();
        if (evaluate != null) {
            if ("buyer".equals(showType)) {
                score = evaluate.getScore();
                commentInput.setText(evaluate.getComment());
                if (evaluate.getReason() != null && evaluate.getReason().length > 0) {
                    for (Label label : evaluate.getReason()) {
                        tmpList.add(label);
                    }
                }

                reasonAdapter.setSelect(tmpList);
                reasonAdapter.notifyDataSetChanged();
            } else {
                score = evaluate.getScore();
                commentInput.setText(evaluate.getComment());
            }
            // Only lights stars and never dims them, so showing a lower score relies on setScore
            // having dimmed all five first.
            updateScoreViews();
        }
    }

    /**
     * Takes the stored evaluation: setScore redraws the stars from its score, and fillEvaluate
     * copies its comment (and for "buyer" its reasons).
     */
    public void showEvaluate(Evaluate evaluate) {
        // Assigned before setScore so that the buyer path, which runs refreshReasons and therefore
        // fillEvaluate, already sees it.
        this.evaluate = evaluate;
        setScore(evaluate.getScore());
        fillEvaluate();
    }

    @Override
    public void initData() {

        // Extras: "user_id" is whose avatar is shown. The order comes as "order", or by its number
        // as "order_sn" (practice orders: evaluating the teacher, "teach", is the buyer's side,
        // evaluating the student the seller's). "editFlag" defaults to true.
        userId = getIntent().getStringExtra("user_id");
        order = getIntent().getParcelableExtra("order");
        if (order == null) {
            order = new OrderChat();
            order.setOrder_sn(getIntent().getStringExtra("order_sn"));
        }
        showType = getIntent().getStringExtra("show_type");
        if ("teach".equals(showType)) {
            showType = "buyer";
        } else if ("student".equals(showType)) {
            showType = "seller";
        }
        editable = getIntent().getBooleanExtra("editFlag", true);
        orderSn = order.getOrder_sn();
        // A read-only open shows the stored evaluation once it is loaded.
        if (!editable) {
            presenter.loadEvaluation(orderSn);
        }
        if (CrashData.labels.size() == 0) {
            presenter.loadLabels();
        }
    }

    @Override
    public void initView() {
        init();
    }

    /**
     * Rebuilds list from CrashData.labels, keeping labels whose level equals score; e.g. score 2
     * keeps only level-2 labels, and a score outside 1 to 5 leaves the list empty. Only the buyer
     * side refreshes the grid.
     */
    private void filterLabelsByScore () {
        list.clear();
        switch (score) {
            case 1:
                for (Label item : CrashData.labels) {
                    if (item.getLevel() == 1) {
                        list.add(item);
                    }
                }
                break;
            case 2:
                for (Label item : CrashData.labels) {
                    if (item.getLevel() == 2) {
                        list.add(item);
                    }
                }
                break;
            case 3:
                for (Label item : CrashData.labels) {
                    if (item.getLevel() == 3) {
                        list.add(item);
                    }
                }
                break;
            case 4:
                for (Label item : CrashData.labels) {
                    if (item.getLevel() == 4) {
                        list.add(item);
                    }
                }
                break;
            case 5:
                for (Label item : CrashData.labels) {
                    if (item.getLevel() == 5) {
                        list.add(item);
                    }
                }
                break;
        }

        if ("buyer".equals(showType)) {
            reasonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the stored evaluation's reasons first, then refilters the selectable labels for the
     * current score.
     */
    public void refreshReasons(){
        fillEvaluate();
        filterLabelsByScore();
    }

    private void init() {
        try {
            user_head_pic = (ImageView) findViewById(R.id.user_head_pic);
            star1 = (ImageView) findViewById(R.id.en_1);
            star2 = (ImageView) findViewById(R.id.en_2);
            star3 = (ImageView) findViewById(R.id.en_3);
            star4 = (ImageView) findViewById(R.id.en_4);
            star5 = (ImageView) findViewById(R.id.en_5);
            evalLabel = (TextView) findViewById(R.id.eval_label);
            label = (TextView) findViewById(R.id.label);
            commentInput = (EditText) findViewById(R.id.other);

            reasonGrid = (MyGridView) findViewById(R.id.noScrollgridview);
            // Star clicks reach onClick only when editable; a read-only screen keeps whatever
            // score setScore or showEvaluate draws.
            if (editable) {
                star1.setOnClickListener(this);
                star2.setOnClickListener(this);
                star3.setOnClickListener(this);
                star4.setOnClickListener(this);
                star5.setOnClickListener(this);
            } else {
                commentInput.setEnabled(false);
            }

            // Sellers see neither reason section and get their own tip text; any other showType
            // gets the reason grid, clickable only when editable.
            if ("seller".equals(showType)) {
                findViewById(R.id.t_l).setVisibility(View.GONE);
                findViewById(R.id.tshow_l).setVisibility(View.GONE);
                label.setText(getString(R.string.eval_s_tip));
            } else {
                reasonAdapter = new EvalReasonAdapter(this, list);
                reasonAdapter.setClickable(editable);
                reasonGrid.setAdapter(reasonAdapter);
            }

            // Default of five stars. For buyers this already filters the labels, which is why the
            // reason adapter has to be created above first.
            setScore(5);
        } catch (Exception e) {
            Timber.e(e, "EvaluationActivity");
        }

        // Loads the user named by the "user_id" extra and shows their small avatar with Glide; an
        // error is ignored.
        DataHelper.getInstance().getUser(userId, new DatabaseCallBack<User>() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(final User entity) {
                if(EvaluationActivity.this != null) {
                    Glide.with(EvaluationActivity.this.getApplicationContext())
                            .load(entity.getAvatar_small())
                            .into(user_head_pic);
                }
            }
        });
    }

    /**
     * Lights the first score stars and sets the matching caption, using eval_t_ strings for buyers
     * and eval_s_ strings otherwise; e.g. score 3 lights stars one to three and shows eval_t_3 for
     * a buyer. Any other score changes nothing.
     */
    private void updateScoreViews() {
        switch (score) {
            case 1:
                star1.setImageResource(R.mipmap.ev_star);
                if ("buyer".equals(showType)) {
                    evalLabel.setText(getString(R.string.eval_t_1));
                } else {
                    evalLabel.setText(getString(R.string.eval_s_1));
                }
                break;
            case 2:
                star1.setImageResource(R.mipmap.ev_star);
                star2.setImageResource(R.mipmap.ev_star);
                if ("buyer".equals(showType)) {
                    evalLabel.setText(getString(R.string.eval_t_2));
                } else {
                    evalLabel.setText(getString(R.string.eval_s_2));
                }
                break;
            case 3:
                star1.setImageResource(R.mipmap.ev_star);
                star2.setImageResource(R.mipmap.ev_star);
                star3.setImageResource(R.mipmap.ev_star);
                if ("buyer".equals(showType)) {
                    evalLabel.setText(getString(R.string.eval_t_3));
                } else {
                    evalLabel.setText(getString(R.string.eval_s_3));
                }
                break;
            case 4:
                star1.setImageResource(R.mipmap.ev_star);
                star2.setImageResource(R.mipmap.ev_star);
                star3.setImageResource(R.mipmap.ev_star);
                star4.setImageResource(R.mipmap.ev_star);
                if ("buyer".equals(showType)) {
                    evalLabel.setText(getString(R.string.eval_t_4));
                } else {
                    evalLabel.setText(getString(R.string.eval_s_4));
                }
                break;
            case 5:
                star1.setImageResource(R.mipmap.ev_star);
                star2.setImageResource(R.mipmap.ev_star);
                star3.setImageResource(R.mipmap.ev_star);
                star4.setImageResource(R.mipmap.ev_star);
                star5.setImageResource(R.mipmap.ev_star);
                if ("buyer".equals(showType)) {
                    evalLabel.setText(getString(R.string.eval_t_5));
                } else {
                    evalLabel.setText(getString(R.string.eval_s_5));
                }
                break;
        }
    }

    /**
     * Dims all five stars before updateScoreViews lights the first score of them, so lowering the
     * score, e.g. from 4 to 2, turns stars three and four dark again.
     */
    public void setScore(int score) {
        star1.setImageResource(R.mipmap.ev_star_dark);
        star2.setImageResource(R.mipmap.ev_star_dark);
        star3.setImageResource(R.mipmap.ev_star_dark);
        star4.setImageResource(R.mipmap.ev_star_dark);
        star5.setImageResource(R.mipmap.ev_star_dark);
        this.score = score;
        updateScoreViews();

        if ("buyer".equals(showType)) {
            refreshReasons();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Submit runs only once validation passes; every other item, such as the home button,
        // takes the confirmed back path.
        if (item.getItemId() == R.id.action_submit) {
            if (validateInput()) {
                submitEvaluation();
            }
        } else {
            onBackPressed();
        }
        return true;
    }

    /**
     * A valid evaluation needs a score above 0 and a comment of at least 15 characters; a
     * 14-character comment puts an error on the input and nothing is sent.
     */
    private boolean validateInput() {
        boolean valid = false;
        if (score <= 0) {
            showToast(getString(R.string.eval_check));
        } else if (StringUtil.isEmpty(commentInput) || commentInput.getText().length() < 15) {
            commentInput.setError(getString(R.string.other_reason));
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Shows a waiting indicator and sends order, score and comment. Buyers also send the ids of
     * their selected reasons in adapter order, e.g. two picked labels give a two-element array,
     * while every other side sends null.
     */
    private void submitEvaluation() {
        showLoading(getString(R.string.waiting_msg));
        int[] reasonIds;
        if ("buyer".equals(showType)) {
            reasonIds = new int[reasonAdapter.getSelect().size()];
            for (int i = 0; i < reasonIds.length; i++) {
                reasonIds[i] = reasonAdapter.getSelect().get(i).getId();
            }
            presenter.sendEvaluation(this.order,score, reasonIds,
                    commentInput.getText().toString());
        } else {
            presenter.sendEvaluation(this.order,score, null,
                    commentInput.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly: a dialog asks first, cancel only closes the dialog, and
        // confirm closes it and finishes the activity.
        alertDialog = new AlertDialog();
        alertDialog.setTitle(getString(R.string.alert_dialog_title));
        alertDialog.setContext(getString(R.string.cancle_eval_contont));
        alertDialog.show(getSupportFragmentManager(), "AlertDialog");
        alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

            @Override
            public void cancel() {
                alertDialog.dismiss();
            }

            @Override
            public void confirm() {
                alertDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Maps each star view to its position, so tapping the third star sets score 3.
        switch (v.getId()) {
            case R.id.en_1:
                setScore(1);
                break;
            case R.id.en_2:
                setScore(2);
                break;
            case R.id.en_3:
                setScore(3);
                break;
            case R.id.en_4:
                setScore(4);
                break;
            case R.id.en_5:
                setScore(5);
                break;
        }
    }
}
