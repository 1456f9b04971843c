/*
 * Builds the forms use cases around one repository made in the constructor. That repository
 * combines a FormsLocalDataSource over the database's forms DAO, the FormsRequestUtil singleton
 * for the server, and the io scheduler. Every provide method returns a new use case, but all of
 * them share that repository, so its state and local store are common to every screen that uses
 * them.
 */
package se.priratia.clean.di;

import android.content.Context;

import io.reactivex.schedulers.Schedulers;

import se.priratia.clean.data.forms.FormsRepository;
import se.priratia.clean.domain.form.repository.IFormRepository;
import se.priratia.clean.domain.form.usecase.GetFormsUseCase;
import se.priratia.clean.domain.form.usecase.GetProtocolDataUseCase;
import se.priratia.clean.domain.form.usecase.GetQuestionaireByIdUseCase;
import se.priratia.clean.domain.form.usecase.GetQuestionaireTemplatesUseCase;
import se.priratia.clean.domain.form.usecase.RequestFormDataUseCase;
import se.priratia.clean.domain.form.usecase.RequestFormsTemplatesUseCase;
import se.priratia.clean.domain.form.usecase.RequestQuestionairesUseCase;
import se.priratia.clean.domain.form.usecase.SaveFormUseCase;
import se.priratia.clean.domain.form.usecase.SetSectionItemSelectionUseCase;
import se.priratia.clean.local.forms.source.FormsLocalDataSource;
import se.priratia.clean.local.general.database.MODatabase;
import se.priratia.requests.FormsRequestUtil;

/**
 * The session's use cases. The forms repository reads the local database and syncs it from the
 * server through FormsRequestUtil; writes run on the io scheduler.
 */
public class DomainFactory {
    /**
     * Created once per factory, and ManualDependencyInjection keeps a single factory for the
     * session.
     */
    private final IFormRepository formRepository;

    public DomainFactory(Context context) {
        // Constructing the factory opens the database through MODatabase.getDatabase, so it must
        // not happen before the stored credentials exist.
        formRepository = new FormsRepository(
                new FormsLocalDataSource(MODatabase.getDatabase(context).getFormsDao()),
                FormsRequestUtil.getInstance(),
                Schedulers.io());
    }

    /**
     * Each call makes a new wrapper that holds only the shared repository, so callers may keep or
     * discard it freely.
     */
    public GetFormsUseCase provideGetFormsUseCase() {
        return new GetFormsUseCase(formRepository);
    }

    public GetQuestionaireByIdUseCase provideGetQuestionaireByIdUseCase() {
        return new GetQuestionaireByIdUseCase(formRepository);
    }

    /**
     * This use case holds only the repository and offers no operation yet.
     */
    public SetSectionItemSelectionUseCase provideSetSectionItemSelectionUseCase() {
        return new SetSectionItemSelectionUseCase(formRepository);
    }

    public SaveFormUseCase provideSaveFormUseCase() {
        return new SaveFormUseCase(formRepository);
    }

    public RequestFormsTemplatesUseCase provideRequestFormsTemplatesUseCase() {
        return new RequestFormsTemplatesUseCase(formRepository);
    }

    public RequestQuestionairesUseCase provideRequestQuestionairesUseCase() {
        return new RequestQuestionairesUseCase(formRepository);
    }

    public GetQuestionaireTemplatesUseCase provideGetQuestionaireTemplatesUseCase() {
        return new GetQuestionaireTemplatesUseCase(formRepository);
    }

    public RequestFormDataUseCase provideRequestFormDataUseCase() {
        return new RequestFormDataUseCase(formRepository);
    }

    public GetProtocolDataUseCase provideGetProtocolDataUseCase() {
        return new GetProtocolDataUseCase(formRepository);
    }
}
