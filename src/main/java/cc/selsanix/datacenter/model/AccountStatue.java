package cc.selsanix.datacenter.model;

/**
 * The account's sign-in status (setting/account_status): the bound phone and email, and whether
 * a password is set (1) or not (0).
 */
public class AccountStatue extends BaseMode {
    private String phone;
    private String areacode;
    private String email;
    private int is_set_password;

    public String getPhone() {
        return phone;
    }

    public String getAreacode() {
        return areacode;
    }

    public String getEmail() {
        return email;
    }

    public int getIs_set_password() {
        return is_set_password;
    }
}
