package cc.selsanix.http;

import java.util.List;

/**
 * One page of a list: the items and the absolute URL of the next page (null on the last page).
 */
public class ListResult<T> {
    private List<T> resp_data;
    private String next_page;

    public List<T> getResp_data() {
        return resp_data;
    }

    public void setResp_data(List<T> resp_data) {
        this.resp_data = resp_data;
    }

    public String getNext_page() {
        return next_page;
    }

    public void setNext_page(String next_page) {
        this.next_page = next_page;
    }
}
