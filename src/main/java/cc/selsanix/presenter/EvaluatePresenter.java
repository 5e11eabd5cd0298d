/*
 * Builds the evaluations URL for a user and shows each page it receives through the attached View.
 */
package cc.selsanix.presenter;

import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.model.Evaluate;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;

import java.util.List;

/**
 * Pages a user's evaluations; a positive lastId asks for the entries after that id.
 */
public class EvaluatePresenter {
    private View view;

    public interface View {
        void showEvaluates(List<Evaluate> evaluates);
    }

    public void attachView(View view) {
        this.view = view;
    }

    /**
     * A lastId of 0 or less fetches the first page; 25 gives ".../userId?last_id=25".
     */
    public void loadEvaluates(String userId, int lastId) {
        String url = HttpConstants.EVALUATIONS + "/" + userId;
        if (lastId > 0) {
            url += "?last_id=" + lastId;
        }
        NetworkManager.getInstance().getEvaluationList(url).subscribe(new HttpResponseSubscriber<ListResult<Evaluate>>() {
            @Override
            public void onSuccess(ListResult<Evaluate> result) {
                // attachView must have been called before the answer arrives, because the list
                // goes straight to view. No failure handler is given here.
                view.showEvaluates(result.getResp_data());
            }
        });
    }
}
