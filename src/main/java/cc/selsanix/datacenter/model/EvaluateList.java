/*
 * Summary of evaluations: a score, a good-degree string, a total count and an array of Evaluate
 * entries, kept as plain fields with getters and setters.
 */
package cc.selsanix.datacenter.model;

import java.util.Arrays;

/**
 * 评价列表
 */
public class EvaluateList extends BaseMode {

    private int score;
    private String good_degree;
    /**
     * The getter returns this array itself, not a copy.
     */
    private Evaluate[] group;
    /**
     * Stored on its own, not derived from group.length, so the two can differ.
     */
    private int total_evaluate_num;

    public String getGood_degree() {
        return good_degree;
    }

    public Evaluate[] getGroup() {
        return group;
    }

    public int getScore() {
        return score;
    }

    public int getTotal_evaluate_num() {
        return total_evaluate_num;
    }

    public void setGood_degree(String good_degree) {
        this.good_degree = good_degree;
    }

    public void setGroup(Evaluate[] group) {
        this.group = group;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTotal_evaluate_num(int total_evaluate_num) {
        this.total_evaluate_num = total_evaluate_num;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each element, or "null" when group is unset.
        return "EvaluateList{" +
                "score=" + score +
                ", good_degree='" + good_degree + '\'' +
                ", total_evaluate_num=" + total_evaluate_num +
                ", group=" + Arrays.toString(group) +
                '}';
    }
}
