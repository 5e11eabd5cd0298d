/*
 * Declares an empty class with no fields or methods.
 */
package cc.selsanix.presenter;

public class TopicLikeListPresenter {
}
