/*
 * Holds sign-in state for the authorization screens. A one-shot message, a SAML response and a
 * BankID response are observable values, and a plain step counter changes without notifying
 * anyone.
 */
package se.priratia.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import se.priratia.bankid.entity.BankIDResponseEntity;
import se.priratia.model.SAMLResponseEntity;
import se.priratia.utils.SingleLiveEvent;

public class AuthorizationViewModel extends ViewModel {

    private MutableLiveData<String> message;
    private MutableLiveData<SAMLResponseEntity> samlResponse;
    private int step;
    private MutableLiveData<BankIDResponseEntity> bankIdResponse;

    public MutableLiveData<BankIDResponseEntity> getBankIdResponse() {
        return bankIdResponse;
    }

    public AuthorizationViewModel() {
        // The two response holders keep their last value for any observer that attaches later.
        this.message = new SingleLiveEvent<>();
        this.samlResponse = new MutableLiveData<>();
        this.bankIdResponse = new MutableLiveData<>();
    }

    public int getStep() {
        return step;
    }

    public LiveData<String> getMessage() {
        return message;
    }

    public LiveData<SAMLResponseEntity> getSamlResponse() {
        return samlResponse;
    }

    /**
     * setBankIdResponse and setSamlResponse use postValue, so they may be called from any thread
     * and the value is delivered later on the main thread. setMessage and postSamlResponse use
     * setValue and must run on the main thread.
     */
    public void setBankIdResponse(BankIDResponseEntity bankIDResponseEntity) {
        bankIdResponse.postValue(bankIDResponseEntity);
    }

    public void setSamlResponse(SAMLResponseEntity postSamlResponse) {
        this.samlResponse.postValue(postSamlResponse);
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setMessage(String message) {
        this.message.setValue(message);
    }

    public void postSamlResponse(SAMLResponseEntity samlResponse) {
        this.samlResponse.setValue(samlResponse);
    }
}
