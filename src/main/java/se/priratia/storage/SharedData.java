/*
 * Holds the current resource, task, registered times and client in one shared object. Only the
 * client is observable, through a LiveData that mirrors the plain field.
 */
package se.priratia.storage;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import se.priratia.entities.ClientEntity;
import se.priratia.entities.RegisteredTimeEntity;
import se.priratia.entities.ResourceEntity;
import se.priratia.entities.TaskEntity;

public class SharedData {
    public ResourceEntity resource;
    public TaskEntity task;
    public ArrayList<RegisteredTimeEntity> registeredTimes = new ArrayList<>();
    private ClientEntity client;
    private transient MutableLiveData<ClientEntity> clientLiveData = new MutableLiveData<>(client);

    public LiveData<ClientEntity> getClientLiveData() {
        // Compares by reference, so the field and the LiveData are resynced whenever they hold
        // different objects, even objects that are equal in content.
        if(clientLiveData.getValue() != client) {
            // Updating a LiveData with setValue must happen on the main thread, so
            // getClientLiveData and setClient must be called from it.
            clientLiveData.setValue(client);
        }
        return clientLiveData;
    }

    public ClientEntity getClient() {
        return client;
    }

    public void setClient(ClientEntity client) {
        this.client = client;
        clientLiveData.setValue(this.client);
    }
}
