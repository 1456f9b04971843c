/*
 * Fetches the group list through RequestUtil and hands it to a listener the caller supplies,
 * rather than holding it in LiveData.
 */
package se.priratia.viewmodels;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import se.priratia.entities.GroupEntity;
import se.priratia.requests.RequestUtil;
import se.priratia.storage.cache.CacheableData;

public class ActivityViewModel extends ViewModel {

    public interface GetGroupsListener {
        void onGroupsLoaded(List<GroupEntity> groups);
    }

    public ActivityViewModel() {
    }

    public void getGroups(GetGroupsListener listener) {
        List<GroupEntity> groups = new ArrayList<>();
        // The listener is called once per callback. It gets an empty list when response is null,
        // and otherwise the collection from the CacheableData stored under "cached_data".
        RequestUtil.getInstance().getGroups(false, (result, httpCode, response) -> {
            if(response != null) {
                CacheableData data = (CacheableData) response.getSerializable("cached_data");
                groups.addAll((Collection<GroupEntity>) data.getObject());
            }
            listener.onGroupsLoaded(groups);
        });
    }
}
