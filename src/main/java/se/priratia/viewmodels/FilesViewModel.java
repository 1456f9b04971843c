/*
 * Holds a client's file list, file metadata and a client-with-URI value for the file screens.
 * Whenever addFile appends to the file list, the list is also written to the app cache. Every
 * setter posts, so callers may be on any thread.
 */
package se.priratia.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import se.priratia.MainApp;
import se.priratia.components.EntityCollection;
import se.priratia.entities.ClientAndUri;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.FileDto;
import se.priratia.journal.entities.FileInfoDto;
import se.priratia.storage.cache.CacheableData;

public class FilesViewModel extends ViewModel {

    MutableLiveData<List<FileDto>> files;
    MutableLiveData<ClientAndUri> clientAndUri;
    MutableLiveData<List<FileInfoDto>> fileInfos;

    public FilesViewModel() {
        // files starts as an empty list rather than null, because addFile only appends when a list
        // is already present.
        this.files = new MutableLiveData<List<FileDto>>(new ArrayList<>());
        this.fileInfos = new MutableLiveData<List<FileInfoDto>>();
        this.clientAndUri = new MutableLiveData<>();
    }

    /**
     * Stores the list under "clientfiles" plus the client's unique key. A null or empty list
     * leaves the cache untouched.
     */
    private void cacheFiles(ClientEntity client, List<FileDto> fileDtos) {
        if (fileDtos != null && !fileDtos.isEmpty()) {
            String key = "clientfiles" + client.getUniqueKey();
            EntityCollection entityCollection = new EntityCollection();
            entityCollection.addAll(fileDtos);
            CacheableData cacheableData = new CacheableData(key, key, entityCollection, 10);
            MainApp.getInstance().storeCacheData(cacheableData);
        }
    }

    public LiveData<ClientAndUri> getClientAndUri() {
        return clientAndUri;
    }

    public LiveData<List<FileInfoDto>> getFileInfos() {
        return fileInfos;
    }

    public LiveData<List<FileDto>> getFiles() {
        return files;
    }

    public void setFileInfos(List<FileInfoDto> fileInfos) {
        this.fileInfos.postValue(fileInfos);
    }

    public void addFile(ClientEntity client, FileDto fileDto) {
        // A file without an ID, or a null current list, is ignored. The list is changed in place,
        // so anyone holding the value from getFiles sees the new file at once.
        if (fileDto.getID() != null && files.getValue() != null) {
            List<FileDto> files = this.files.getValue();
            files.add(fileDto);
            cacheFiles(client, files);

            this.files.postValue(null);
            this.files.postValue(files);
        }
    }

    public void setFiles(List<FileDto> fileDtos) {
        files.postValue(fileDtos);
    }

    public void setClientAndUri(ClientAndUri clientAndUri) {
        this.clientAndUri.postValue(clientAndUri);
    }
}
