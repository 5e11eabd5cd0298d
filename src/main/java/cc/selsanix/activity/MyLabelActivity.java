package cc.selsanix.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.CharmAdapter;
import cc.selsanix.component.AddlabelDialog;
import cc.selsanix.component.CustomListView;
import cc.selsanix.component.OnItemClickListener;
import cc.selsanix.datacenter.model.Label;
import cc.selsanix.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MyLabelActivity extends BaseActivity implements View.OnClickListener,
        AddlabelDialog.AlertDialogInputListener, OnItemClickListener {

    private CustomListView labelList;
    private CharmAdapter labelAdapter;
    List<Label> labels = new ArrayList<Label>();

    private void initViews() {
        labelList = (CustomListView) findViewById(R.id.charm_list);
        ((Button) findViewById(R.id.add)).setOnClickListener(this);

        loadLabels();
    }

    private void loadLabels() {

        Label l1 = new Label();
        l1.setId(1);
        l1.setReason("ssssss");
        l1.setSelected(1);
        labels.add(l1);

        Label l2 = new Label();
        l2.setId(2);
        l2.setReason("bbbbb");
        l2.setSelected(2);
        labels.add(l2);

        Label l3 = new Label();
        l3.setId(3);
        l3.setReason("ccccc");
        l3.setSelected(0);
        labels.add(l3);

        Label l5 = new Label();
        l5.setId(4);
        l5.setReason("eeeeeeeeeee");
        l5.setSelected(0);
        labels.add(l5);

        Label l6 = new Label();
        l6.setId(5);
        l6.setReason("fff");
        l6.setSelected(0);
        labels.add(l6);

        Label l7 = new Label();
        l7.setId(6);
        l7.setReason("aaaaaaassssssssss");
        l7.setSelected(0);
        labels.add(l7);

        labelList.setDividerHeight(DensityUtil.dpToPx(this, 10.0F));
        labelList.setDividerWidth(DensityUtil.dpToPx(this, 10.0F));
        labelAdapter = new CharmAdapter(this, labels);
        labelList.setAdapter(labelAdapter);
        labelList.setOnItemClickListener(this);
    }

    private void submitLabels() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }

        setContentView(R.layout.my_label);
        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_submit) {
            submitLabels();
        } else {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                AddlabelDialog alertDialog = new AddlabelDialog();
                alertDialog.setAlertDialogInputListener(this);
                alertDialog.setActivity(this);
                alertDialog.show(getSupportFragmentManager(), "AddlabelDialog");
                break;

            default:
                break;
        }

    }

    @Override
    public void cancle() {

    }

    @Override
    public void confirm(String contactType) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Label label = labels.get(position);
        label.setSelected(label.getSelected() == 0 ? 1 : 0);
        labelAdapter.notifyDataSetChanged();
    }
}
