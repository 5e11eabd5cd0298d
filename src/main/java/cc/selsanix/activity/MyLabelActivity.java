/*
 * Lets the user pick labels from a list of tags shown through CharmAdapter, where each Tag's isset
 * value marks whether it is chosen. Tapping an item toggles that flag, and the add button opens
 * AddlabelDialog, whose confirm appends a new chosen tag. Every change calls notifyDataSetChanged
 * on the adapter, which shares the labels list.
 */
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
import cc.selsanix.datacenter.model.Tag;
import cc.selsanix.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MyLabelActivity extends BaseActivity implements View.OnClickListener,
        AddlabelDialog.AlertDialogInputListener, OnItemClickListener {

    private CustomListView labelList;
    private CharmAdapter labelAdapter;
    /**
     * The same list instance is handed to the adapter, so edits here appear after
     * notifyDataSetChanged.
     */
    List<Tag> labels = new ArrayList<Tag>();

    private void initLayout() {
        labelList = (CustomListView) findViewById(R.id.charm_list);
        ((Button) findViewById(R.id.add)).setOnClickListener(this);

        loadLabels();
    }

    /**
     * Appends six fixed tags with isset values 1, 2 and 0, then wires the list. labelList must
     * already be bound, and labels is not cleared first, so a second call would duplicate the
     * tags.
     */
    private void loadLabels() {

        Tag l1 = new Tag();
        l1.setId(1);
        l1.setTag_name("ssssss");
        l1.setIsset(1);
        labels.add(l1);

        Tag l2 = new Tag();
        l2.setId(2);
        l2.setTag_name("bbbbb");
        l2.setIsset(2);
        labels.add(l2);

        Tag l3 = new Tag();
        l3.setId(3);
        l3.setTag_name("ccccc");
        l3.setIsset(0);
        labels.add(l3);

        Tag l5 = new Tag();
        l5.setId(4);
        l5.setTag_name("eeeeeeeeeee");
        l5.setIsset(0);
        labels.add(l5);

        Tag l6 = new Tag();
        l6.setId(5);
        l6.setTag_name("fff");
        l6.setIsset(0);
        labels.add(l6);

        Tag l7 = new Tag();
        l7.setId(6);
        l7.setTag_name("aaaaaaassssssssss");
        l7.setIsset(0);
        labels.add(l7);

        // 10 dp gaps between items in both directions, converted to pixels by DensityUtil.
        labelList.setDividerHeight(DensityUtil.dip2px(this, 10.0F));
        labelList.setDividerWidth(DensityUtil.dip2px(this, 10.0F));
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
        initLayout();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        return true;
    }

    /**
     * The submit item calls submitLabels; any other item acts as back. Both paths report the event
     * as handled.
     */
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
        // The label typed in AddlabelDialog joins the list, selected.
        Tag label = new Tag();
        // The new tag gets no id, unlike the fixed ones.
        label.setTag_name(contactType);
        label.setIsset(1);
        labels.add(label);
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles selection: 0 becomes 1 and any other value becomes 0, so the tag loaded with isset 2
     * turns off on its first tap.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Tag label = labels.get(position);
        label.setIsset(label.getIsset() == 0 ? 1 : 0);
        labelAdapter.notifyDataSetChanged();
    }
}
