/*
 * Runs BankID requests off the main thread and delivers their outcomes. checkCanUseBankId is
 * static: it wraps the client's availability check in an Observable, runs it on the io scheduler,
 * and reports to an OnBankIDAvailable listener on the main thread. validateAuthorization instead
 * uses the injected Executor and passes the result to the AuthorizationViewModel. The static
 * client and the CompositeDisposable are created lazily and shared by all calls.
 */
package se.priratia.bankid;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.concurrent.Executor;

import se.priratia.bankid.entity.BankIDResponseEntity;
import se.priratia.listeners.OnBankIDAvailable;
import se.priratia.requests.RequestUtil;
import se.priratia.viewmodels.AuthorizationViewModel;

public class BankIDService {

    private final Executor executor;
    private final AuthorizationViewModel viewModel;
    /**
     * Holds the disposable of each availability check that has not yet finished, so the
     * subscription stays tracked until a result or an error arrives.
     */
    private static CompositeDisposable disposables;
    private static BankIDApiClient apiClient;

    public BankIDService(Executor executor, AuthorizationViewModel viewModel) {
        this.executor = executor;
        this.viewModel = viewModel;
    }

    public static void checkCanUseBankId(String companyCode, OnBankIDAvailable listener) {
        BankIDService.createCanUseObservable(RequestUtil.getInstance().getBaseUrl() + "login/can-use-bankid", companyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    private Disposable disposable;

                    @Override
                    public void onNext(Integer integer) {
                        // Codes come from canUseBankId: for example 2 reports a wrong company
                        // code, and both 3 and any unknown value report a network error.
                        switch (integer) {
                            case 0:
                                listener.onBankIdUnavailable();
                                break;
                            case 1:
                                listener.onBankIdAvailable();
                                break;
                            case 2:
                                listener.onWrongCompanyCode();
                                break;
                            case 3:
                            default:
                                listener.onNetworkError();
                                break;
                        }
                        // The Observable emits once and never completes, so the disposable is
                        // dropped here. remove also disposes it.
                        BankIDService.getDisposables().remove(disposable);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs before onNext, so this field is set by the time the
                        // other callbacks remove it.
                        disposable = d;
                        BankIDService.getDisposables().add(d);
                    }

                    @Override
                    public void onComplete() {
                        BankIDService.getDisposables().remove(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Observable.create sends anything thrown in its lambda here, for example
                        // from getApiClient, which is then reported as a network error.
                        listener.onNetworkError();
                        BankIDService.getDisposables().remove(disposable);
                    }
                });
    }

    private static BankIDApiClient getApiClient() {
        if (apiClient == null)
            apiClient = new BankIDApiClient();

        return apiClient;
    }

    public static Observable<Integer> createCanUseObservable(String requestUrl, String companyCode) {
        // Emits exactly one code and never calls onComplete.
        return Observable.create(e -> e.onNext(getApiClient().canUseBankId(requestUrl, companyCode)));
    }

    private static CompositeDisposable getDisposables() {
        if (disposables == null)
            disposables = new CompositeDisposable();

        return disposables;
    }

    /**
     * Bekräftar en autentisering
     */
    public void validateAuthorization(String companyCode, String code, String verifier, String redirectUrl) {
        executor.execute(() -> {
            BankIDResponseEntity response = getApiClient().validate(RequestUtil.getInstance().getBaseUrl() + "oidc/Validate",
                    URLEncoder.encode(companyCode),
                    URLEncoder.encode(code),
                    URLEncoder.encode(verifier),
                    URLEncoder.encode(redirectUrl));

            viewModel.setBankIdResponse(response);
        });
    }
}
