/*
 * Android ViewModel that turns the forms use cases into LiveData for the UI. Each read wraps a use
 * case Observable so it first emits a loading value, then one success value per item, and on
 * failure a single error value instead of terminating; the stream becomes a Flowable with the
 * LATEST strategy and then LiveData. getForms and getProtocolData cache their LiveData in fields,
 * while getQuestionaire and getQuestionaireTemplates build a new one on every call. The request
 * methods start work and do not return results to the caller. Every use case comes from the shared
 * DomainFactory when the ViewModel is created.
 */
package se.priratia.clean.presentation.forms.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveDataReactiveStreams;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;

import se.priratia.clean.di.DomainFactory;
import se.priratia.clean.di.ManualDependencyInjection;
import se.priratia.clean.domain.form.entity.ClientFormsRequest;
import se.priratia.clean.domain.form.entity.GetFormData;
import se.priratia.clean.domain.form.entity.GetForms;
import se.priratia.clean.domain.form.entity.GetQuestionaireById;
import se.priratia.clean.domain.form.entity.QuestionaireTemplatesRequest;
import se.priratia.clean.domain.form.usecase.GetFormsUseCase;
import se.priratia.clean.domain.form.usecase.GetProtocolDataUseCase;
import se.priratia.clean.domain.form.usecase.GetQuestionaireByIdUseCase;
import se.priratia.clean.domain.form.usecase.GetQuestionaireTemplatesUseCase;
import se.priratia.clean.domain.form.usecase.RequestFormDataUseCase;
import se.priratia.clean.domain.form.usecase.RequestFormsTemplatesUseCase;
import se.priratia.clean.domain.form.usecase.RequestQuestionairesUseCase;
import se.priratia.clean.domain.form.usecase.SaveFormUseCase;
import se.priratia.clean.domain.form.usecase.SetSectionItemSelectionUseCase;
import se.priratia.clean.local.forms.database.model.LocalQuestionaireTemplate;
import se.priratia.clean.presentation.forms.entity.BasicForm;
import se.priratia.clean.presentation.forms.entity.ProtocolData;
import se.priratia.clean.presentation.forms.entity.Questionaire;
import se.priratia.clean.presentation.general.RxResultWrapper;

public class FormsViewModel extends AndroidViewModel {
  private GetFormsUseCase getFormsUseCase;
  private GetQuestionaireByIdUseCase getQuestionaireByIdUseCase;
  private SetSectionItemSelectionUseCase setSectionItemSelectionUseCase;
  private SaveFormUseCase saveFormUseCase;

  private LiveData<RxResultWrapper<ProtocolData>> protocolData;
  private LiveData<RxResultWrapper<List<BasicForm>>> formsData;

  private RequestFormsTemplatesUseCase requestFormsTemplatesUseCase;
  private RequestQuestionairesUseCase requestQuestionairesUseCase;
  private GetQuestionaireTemplatesUseCase getQuestionaireTemplatesUseCase;
  private RequestFormDataUseCase requestFormDataUseCase;
    private GetProtocolDataUseCase getProtocolDataUseCase;

  public FormsViewModel(@NonNull Application application) {
    super(application);
    // All use cases are obtained once here and kept for the ViewModel's lifetime.
    DomainFactory domainFactory = ManualDependencyInjection.getInstance().getDomainFactory();
    getFormsUseCase = domainFactory.provideGetFormsUseCase();
    getQuestionaireByIdUseCase = domainFactory.provideGetQuestionaireByIdUseCase();
    setSectionItemSelectionUseCase = domainFactory.provideSetSectionItemSelectionUseCase();
    saveFormUseCase = domainFactory.provideSaveFormUseCase();
    requestFormsTemplatesUseCase = domainFactory.provideRequestFormsTemplatesUseCase();
    requestQuestionairesUseCase = domainFactory.provideRequestQuestionairesUseCase();
    getQuestionaireTemplatesUseCase = domainFactory.provideGetQuestionaireTemplatesUseCase();
    requestFormDataUseCase = domainFactory.provideRequestFormDataUseCase();
      getProtocolDataUseCase = domainFactory.provideGetProtocolDataUseCase();
  }

  /**
   * Only the first call's folderId takes effect; later calls return the cached LiveData even with
   * a different folderId, unless loadForms has replaced it.
   */
  public LiveData<RxResultWrapper<List<BasicForm>>> getForms(int folderId) {
    if (formsData == null) {
      loadForms(folderId);
    }
    return formsData;
  }

  /**
   * Cached like getForms, so only the first call's ids are used; reportId becomes the second
   * argument of GetFormData.
   */
  public LiveData<RxResultWrapper<ProtocolData>> getProtocolData(int protocolId, int reportId) {
    if (protocolData == null) {
      loadProtocolData(protocolId, reportId);
    }
    return protocolData;
  }

  /**
   * Builds a new LiveData on every call, and LiveDataReactiveStreams subscribes to the use case
   * only while the LiveData has active observers.
   */
  public LiveData<RxResultWrapper<Questionaire>> getQuestionaire(UUID id) {
      return LiveDataReactiveStreams.fromPublisher(this.getQuestionaireByIdUseCase.execute(new GetQuestionaireById(id))
              .map(RxResultWrapper::success)
              .startWith(RxResultWrapper.loading())
              .onErrorResumeNext(throwable -> {
                // The error carries the throwable's localized message, which can be null.
                return Observable.just(RxResultWrapper.error(throwable.getLocalizedMessage()));
              }).toFlowable(BackpressureStrategy.LATEST));
  }

  public LiveData<RxResultWrapper<List<LocalQuestionaireTemplate>>> getQuestionaireTemplates() {
    // The use case is executed with a null argument, so it must not need a parameter.
    return LiveDataReactiveStreams.fromPublisher(getQuestionaireTemplatesUseCase.execute(null)
            .map(RxResultWrapper::success)
            .startWith(RxResultWrapper.loading())
            .onErrorResumeNext(throwable -> {
              return Observable.just(RxResultWrapper.error(throwable.getLocalizedMessage()));
            }).toFlowable(BackpressureStrategy.LATEST));
  }

  /**
   * Replaces formsData with a new stream; observers still attached to the earlier LiveData keep
   * receiving from the old one.
   */
  public void loadForms(int filter) {
    formsData = LiveDataReactiveStreams.fromPublisher(this.getFormsUseCase.execute(new GetForms(filter))
            .map(RxResultWrapper::success)
            .startWith(RxResultWrapper.loading())
            .onErrorResumeNext(throwable -> {
              return Observable.just(RxResultWrapper.error(throwable.getLocalizedMessage()));
            }).toFlowable(BackpressureStrategy.LATEST));
  }

  public void requestForms(int ownerId, List<Integer> patients) {
    // onErrorComplete turns a failure into completion, so the handler-less subscribe never
    // receives an error.
    this.requestQuestionairesUseCase.execute(new ClientFormsRequest(ownerId, patients)).onErrorComplete().subscribe();
  }

  public void requestFormData(int formId, int ver) {
    // Fire and forget like requestForms; failures are dropped and the call returns before the work
    // finishes.
    this.requestFormDataUseCase.execute(new GetFormData(formId, ver)).onErrorComplete().subscribe();
  }

    public void requestTemplates(List<UUID> ids) {
    this.requestFormsTemplatesUseCase.execute(new QuestionaireTemplatesRequest(ids)).onErrorComplete().subscribe();
  }

    /**
     * Called only from getProtocolData on its first call; the arguments are passed to GetFormData
     * in the same order.
     */
    private void loadProtocolData(int protocolId, int formId) {
        protocolData = LiveDataReactiveStreams.fromPublisher(this.getProtocolDataUseCase.execute(new GetFormData(protocolId, formId))
                .map(RxResultWrapper::success)
                .startWith(RxResultWrapper.loading())
                .onErrorResumeNext(throwable -> {
                    return Observable.just(RxResultWrapper.error(throwable.getLocalizedMessage()));
                }).toFlowable(BackpressureStrategy.LATEST));
    }

}
