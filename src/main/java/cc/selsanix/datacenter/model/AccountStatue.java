package cc.selsanix.datacenter.model;

public class AccountStatue extends BaseMode {
}
