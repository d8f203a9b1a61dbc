/*
 * Plain SmsPresenter for any SignInView, adding no behaviour of its own.
 */
package app.reset;

public class SmsPresenterImpl<T extends SignInView> extends SmsPresenter {
    public SmsPresenterImpl(SignInView v){super(v);}
}
