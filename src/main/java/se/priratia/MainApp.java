/*
 * Serves as the process-wide application object. It keeps one static instance and owns an
 * in-memory cache store, which is read from and written to an encrypted private file. It also
 * holds a per-session data object, saved as JSON into its own preferences when the process goes to
 * the background and reloaded when it comes back. Keyword, client and task lookups scan the cached
 * lists under "keyword_list", "clientlist" and "tasklist". Simple settings go through the
 * "CarePrefsFile" preferences. onCreate must run before other members are used, because it sets
 * the instance, the cache store and the session data that most methods dereference.
 */
package se.priratia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import se.priratia.components.EntityCollection;
import se.priratia.components.KeyValuePair;
import se.priratia.components.NameValuePair;
import se.priratia.components.wrappers.NfcWrapper;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.KeywordEntity;
import se.priratia.entities.TaskEntity;
import se.priratia.entities.TaskStepEntity;
import se.priratia.entities.UserEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.journal.fragments.FileAttachmentFragment;
import se.priratia.logging.Analytics;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.storage.SharedData;
import se.priratia.storage.cache.CacheStore;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.DESCryptoUtil;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.LogOutTimerUtil;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.FilesViewModel;

public class MainApp extends Application
{
    /**
     * Set in onCreate, so getInstance returns null before then; SessionPersistedData.getPrefs goes
     * through it too.
     */
    private static MainApp instance;

    /**
     * Fixed at build time from BuildConfig. The runtime mode below is separate: it starts at DEV
     * and changes only through setMode.
     */
    public static final MODE buildMode = BuildConfig.BUILD_MODE;
    private MODE mode = MODE.DEV;

    /**
     * Created empty in onCreate and replaced only if the disk copy loads. Only saveCacheToDisk
     * checks it for null, so the other cache methods rely on onCreate having run.
     */
    private CacheStore cacheStore;
    /**
     * Replaced on every foreground event and by resetSession. LiveData taken from getBusyLiveData
     * or getDisconnectedLiveData belongs to the object that was current when it was fetched.
     */
    private SessionPersistedData sessionData;

    private FilesViewModel filesViewModel;

    /**
     * Returns an empty list when nothing is cached under "keyword_list"; otherwise the cached
     * object is cast unchecked to a list of entities.
     */
    private ArrayList<IEntity> getKeywordList()
    {
        CacheableData data = getCacheData("keyword_list");
        if (null == data)
            return new ArrayList<>();

        return (ArrayList<IEntity>) data.getObject();
    }

    /**
     * Falls back to an empty collection when "tasklist" is not cached, so sendTaskStepReminders
     * then loops over nothing.
     */
    private ArrayList<IEntity> getTaskList()
    {
        EntityCollection ret;
        CacheableData data = getCacheData("tasklist");
        if (null == data)
            return new EntityCollection();

        ret = (EntityCollection) data.getObject();
        return ret;
    }

    /**
     * Checks a comma-separated id string: "3,7,12" with group 7 matches the second entry and
     * returns true. Blank or null input gives false. Each entry goes through Integer.parseInt, so
     * an entry with spaces or letters throws NumberFormatException.
     */
    private boolean containsGroup(@Nullable String groups, int group)
    {
        if (Utils.isBlank(groups))
            return false;

        String[] tmpIDs = groups.split(",");
        for (String id : tmpIDs)
            if (Integer.parseInt(id) == group) return true;

        return false;
    }

    /**
     * Falls back to an empty collection when "clientlist" is not cached.
     */
    private ArrayList<IEntity> getClientList()
    {
        EntityCollection ret;
        CacheableData data = getCacheData("clientlist");
        if (null == data)
            return new EntityCollection();

        ret = (EntityCollection) data.getObject();
        return ret;
    }

    public FilesViewModel getFilesViewModel() {
        return filesViewModel;
    }

    /**
     * commit blocks until the value is written. Key and value are logged, unlike in
     * setPreferenceStringQuiet.
     */
    public void setPreferenceSettingsString(String key, String value)
    {
        Logger.logInfoDefault("MainApp -> setPreferenceSettingsString -> key: " + key + " value: " + value);

        SharedPreferences prefs = getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns the readyState LiveData of the session object current at the time of the call;
     * setReadyState posts to it.
     */
    public LiveData<Boolean> getDisconnectedLiveData()
    {
        return sessionData.readyState;
    }

    public void setPreferenceStringSet(String key, Set<String> value)
    {
        Logger.logInfoDefault("MainApp -> setPreferenceStringSet -> key: " + key + " value: " + value);
        SharedPreferences prefs = getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }


    /**
     * -1 until setRefreshInterval is called. Kept in the JSON session save, and back to -1 after
     * resetSession.
     */
    public long getRefreshInterval()
    {
        return sessionData.refreshInterval;
    }

    /**
     * Same write as setPreferenceSettingsString, but nothing is logged.
     */
    public void setPreferenceStringQuiet(String key, String value)
    {
        SharedPreferences prefs = getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Stored as an int under "SELECTED_GROUP"; getSelectedGroup returns -1 when it is absent.
     */
    public void setSelectedGroup(int id)
    {
        SharedPreferences prefs = getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("SELECTED_GROUP", id);
        editor.commit();
    }

    /**
     * Collects pairs of keywords whose type equals key and whose group list holds group. A group
     * of -1 accepts every keyword of that type. containsGroup is evaluated first, so its parsing
     * still runs even with -1. The title goes in as the first argument and the id as the second.
     */
    public ArrayList<KeyValuePair> getKeywordPairs(String key, int group)
    {
        KeywordEntity entity;

        ArrayList<KeyValuePair> ret = new ArrayList<>();
        for (IEntity en : getKeywordList())
        {
            entity = (KeywordEntity) en;
            if (entity.getType().equals(key))
                if (containsGroup(entity.getGroups(), group) || (group == -1))
                    ret.add(new KeyValuePair(entity.getTitle(), entity.getID()));
        }

        return ret;
    }

    /**
     * Sets the page size. Initial size is 20.
     */
    public void setPageSize(int size)
    {
        // Stored only in the session object, so it is saved with the session JSON and returns to
        // 20 after resetSession.
        sessionData.pageSize = size;
    }

    /**
     * Each pair takes the client id as a string first and "first last" name second, the opposite
     * argument order from getKeywordPairs. Clients whose group string lacks groupId are left out.
     */
    public ArrayList<KeyValuePair> getClientPairsByGroup(int groupId)
    {
        ArrayList<KeyValuePair> ret = new ArrayList<>();
        ClientEntity entity;
        for (IEntity en : getClientList())
        {
            entity = (ClientEntity) en;
            if (containsGroup(entity.getGroups(),groupId))
                ret.add(new KeyValuePair(String.valueOf(entity.getID()), entity.getFirstName() + " " + entity.getLastName()));
        }

        return ret;
    }

    /**
     * Stores the user even when it is null. Only for a non-null user with a settings map are the
     * "megafonServer" value and customSettings rebuilt; otherwise the earlier customSettings stay.
     * A null user is reported to analytics at priority 5.
     */
    public void setUser2(UserEntity user)
    {
        sessionData.user = user;
        if (user != null)
        {
            Map<String, String> mainSettings = user.getSettingsMap();
            if (mainSettings != null)
            {
                sessionData.megafonServer = mainSettings.get("megafonServer");
                initSessionSettings(user, user.getDatabase(), sessionData.megafonServer);
            }
        }
        else
            Analytics.getInstance().logWithPriority(5, getClass().getSimpleName() + ", setUser(...)", "UserEntity == null");
    }

    /**
     * Returns the title of the first keyword matching both type and id, or "" when none matches.
     */
    public String getKeywordTitleById(String key, int id)
    {
        KeywordEntity tmpKeyword;
        if (getKeywordList() == null)
            return "";

        for (IEntity en : getKeywordList())
        {
            tmpKeyword = (KeywordEntity) en;
            if (tmpKeyword.getType().equals(key))
                if (tmpKeyword.getID() == id)
                    return tmpKeyword.getTitle();
        }

        return "";
    }

    /**
     * Serializes the cache store into an encrypted file.
     * The objects it holds must be serializable as well.
     */
    public void saveCacheToDisk()
    {
        // The object stream serializes into a cipher stream, which encrypts into a buffer over the
        // private file. Closing the object stream first flushes the final cipher block before the
        // file is closed. Any failure, including an entity that cannot be serialized, is only
        // logged.
        if (cacheStore != null)
        {
            FileOutputStream fos;
            try
            {
                fos = openFileOutput("mo_user_cache", Context.MODE_PRIVATE);

                BufferedOutputStream bufos = new BufferedOutputStream(fos);
                Cipher ec = DESCryptoUtil.createDesCipher(Cipher.ENCRYPT_MODE);
                CipherOutputStream cout = new CipherOutputStream(bufos, ec);

                ObjectOutputStream os = new ObjectOutputStream(cout);
                os.writeObject(cacheStore);

                os.close();
                cout.close();
                bufos.close();
                fos.close();

                Logger.logInfoDefault("MainApp -> Storing cache on disk");
            }
            catch (Exception e)
            {
                Logger.logError("Unable to write store cache file", e, false);
            }
        }
    }

    /**
     * Returns the keyword of the given type with the given title, or null.
     */
    public KeywordEntity findKeyword(String group, String keywordTitle)
    {
        // The first keyword matching both type and title wins; an empty keyword list also gives
        // null.
        KeywordEntity entity;
        ArrayList<IEntity> list = getKeywordList();
        if (list != null)
        {
           for (IEntity en : list)
           {
               entity = (KeywordEntity) en;
               if (entity.getType().equals(group))
                   if (entity.getTitle().equals(keywordTitle))
                       return entity;
           }
        }

        return null;
    }

    public void setRefreshInterval(long interval)
    {
        sessionData.refreshInterval = interval;
    }

    /**
     * Returns the id of the first keyword of that type whose title equals keywordTitle; keywords
     * with a null title are skipped, and -1 means no match.
     */
    public int getKeywordId(String group, String keywordTitle)
    {
        String tmpKey;
        KeywordEntity tmpKeyword;
        if (getKeywordList() == null)
            return -1;

        for (IEntity en : getKeywordList())
        {
            tmpKeyword = (KeywordEntity) en;
            tmpKey = Integer.toString(tmpKeyword.getID());
            if (tmpKeyword.getType().equals(group))
                if (tmpKeyword.getTitle() != null)
                    if (tmpKeyword.getTitle().equals(keywordTitle))
                        return tmpKeyword.getID();
        }

        return -1;
    }

    public void markUpdated()
    {
        // Only the session object holds this time, so it is saved with the session and reset by
        // resetSession.
        sessionData.lastUpdate = new Date();
    }

    public String[] getKeywordTitles(String group)
    {
        return getKeywordTitlesWithSelect(group, false);
    }

    /**
     * Compares each group entry as a string with groupId, so "7" matches 7 but " 7" does not,
     * unlike containsGroup, which parses. A keyword whose group string lists the id twice is added
     * twice.
     */
    public String[] getKeywordTitlesByGroup(String group, int groupId)
    {
        KeywordEntity tmpKeyword;
        if (getKeywordList() == null)
        {
            return new ArrayList<String>().toArray(new String[0]);
        }

        ArrayList<String> titles = new ArrayList<>();

        for (IEntity en : getKeywordList())
        {
            tmpKeyword = (KeywordEntity) en;
            if (tmpKeyword.getType().equals(group))
            {
                String[] tmpIDs = tmpKeyword.getGroups().split(",");
                for (String id : tmpIDs)
                {
                    if (id.equals(Integer.toString(groupId)))
                    {
                        titles.add(tmpKeyword.getTitle());
                    }
                }
            }
        }

        return titles.toArray(new String[titles.size()]);
    }

    /**
     * With addSelect, a "< … >" placeholder built from the localized select string goes to index
     * 0, but only when at least one title matched. For example, ["A","B"] becomes ["< …
     * >","A","B"], while an empty result stays empty.
     */
    public String[] getKeywordTitlesWithSelect(String group, boolean addSelect)
    {
        KeywordEntity tmpKeyword;
        if (getKeywordList() == null)
        {
            return new ArrayList<String>().toArray(new String[0]);
        }

        ArrayList<String> titles = new ArrayList<>();
        for (IEntity en : getKeywordList())
        {
            tmpKeyword = (KeywordEntity) en;
            if (tmpKeyword.getType().equals(group))
                titles.add(tmpKeyword.getTitle());
        }

        if (addSelect)
        {
            if (!titles.isEmpty())
                titles.add(0, "< " + getString(R.string.select) + " >");
        }

        return titles.toArray(new String[titles.size()]);
    }

    /**
     * Keeps every keyword whose type equals keywordType, in cached order.
     */
    public ArrayList<KeywordEntity> getKeywordsByType(String keywordType)
    {
        KeywordEntity tmpKeyword;
        if (getKeywordList() == null)
            return new ArrayList<>();

        ArrayList<KeywordEntity> ret = new ArrayList<>();
        for (IEntity en : getKeywordList())
        {
            tmpKeyword = (KeywordEntity) en;
            if (tmpKeyword.getType().equals(keywordType))
                ret.add(tmpKeyword);
        }

        return ret;
    }

    public String getCompanyName()
    {
        return sessionData.companyName;
    }

    public MODE getMode()
    {
        return mode;
    }

    /**
     * A missing key gives false here. getPreferenceString and getStoredString give "", and
     * getPreferenceStringSet gives null.
     */
    public boolean getPreferenceBoolean(String key)
    {
        return getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public String getPreferenceString(String key)
    {
        return getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE).getString(key, "");
    }

    public Set<String> getPreferenceStringSet(String key)
    {
        return getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE).getStringSet(key, null);
    }

    /**
     * Reads the same file and default as getPreferenceString.
     */
    public String getStoredString(String key)
    {
        return getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE).getString(key, "");
    }

    public static MainApp getInstance() {
        return instance;
    }

    /**
     * Appends the stored "language" preference to key to form a string resource name: key "title"
     * with language "X" looks up "titleX", and with no language stored the name is key alone. A
     * name with no resource throws IllegalArgumentException instead of returning a fallback.
     */
    public String getLocalizedString(String key, Context context)
    {
        String language = getPreferenceString("language");
        String resKey = key + language;

        int resID = context.getResources().getIdentifier(resKey, "string", context.getApplicationInfo().packageName);
        if (resID == 0)
            throw new IllegalArgumentException("No resource string found with name " + resKey);
        else
            return context.getString(resID);
    }

    /**
     * -1 when no group has been stored.
     */
    public int getSelectedGroup()
    {
        SharedPreferences prefs = getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE);
        return prefs.getInt("SELECTED_GROUP", -1);
    }

    /**
     * Holds the remaining logout milliseconds saved when the process went to the background, or -1
     * after resetSessionTimes or before the first save.
     */
    public long getLogOutTimeout()
    {
        return sessionData.logOutTimeout;
    }

    /**
     * Fills the template in this order: company code, version name, version code in parentheses,
     * then the server version on a new line.
     */
    public String getVersionInfo()
    {
        return String.format(getString(R.string.code) + ": %s, "
                        + getString(R.string.version) + ": %s (%s)\n%s",
                getPreferenceString("companycode"),
                getAppVersionName(), getAppVersionCode(),
                getServerVersion());
    }

    /**
     * Skips unbooked tasks and returns the first one with this RFID tag, no done length, and a
     * planned start under 480 minutes from now in either direction, because the difference is
     * taken as an absolute value. A task planned 7 hours ago matches; one planned 9 hours ahead
     * does not. Returns null when "tasklist" is not cached.
     */
    public TaskEntity findActiveTaskByRfid(String rfid)
    {
        ArrayList<IEntity> list;
        CacheableData data = getCacheData("tasklist");
        if (data != null)
            list = (EntityCollection) data.getObject();
        else
            return null;

        long diff;
        TaskEntity task;
        for (IEntity en : list)
        {
            task = (TaskEntity) en;
            if (task.isUnbooked())
                 continue;

            diff = Math.abs(CalendarUtil.minutesBetween(task.getPlannedStart(), CalendarUtil.getStockholmNow()));
            if ((task.getRfidTag() != null) && task.getRfidTag().equals(rfid))
                if (task.getDoneLength() == null)
                    if (diff < 480)
                        return task;
        }

        return null;
    }

    /**
     * Returns null before onCreate has loaded the session.
     */
    public UserEntity getCurrentUser()
    {
        if (sessionData != null)
            return sessionData.user;

        return null;
    }

    /**
     * Returns "" when the package lookup fails; the failure is logged and reported.
     */
    public String getAppVersionName()
    {
        String ret = "";

        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ret = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException nnFound)
        {
            Logger.logWithReporting(MainApp.class.getSimpleName(), nnFound, false, true);
        }

        return ret;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int getAppVersionCode()
    {
        int ret = 0;

        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ret = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException nnFound)
        {
            Logger.logWithReporting(MainApp.class.getSimpleName(), nnFound, false, true);
        }

        return ret;
    }

    /**
     * Hides the soft keyboard.
     */
    public void hideKeyboard(Activity activity, View view)
    {
        // Makes sure a view exists, so that getWindowToken can be called.
        if (view == null)
        {
            view = new View(activity);
        }

        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
        {
            IBinder binder = view.getWindowToken();
            inputManager.hideSoftInputFromWindow(binder, 0);
        }
    }

    /**
     * Always puts the object at the front of the cached list.
     */
    public void addToCache(String objectKey, String lang, IEntity object)
    {
        addToCacheList(objectKey, lang, object, true);
    }

    /**
     * With no list cached under listKey, a new collection holding only the object is stored with
     * lang and 20. Otherwise the cached collection is changed in place: with asFirst the object
     * goes to index 0; without it, the object goes at the index of an entry with the same unique
     * key, ahead of that entry, or is appended when there is none. The same data object is then
     * stored again.
     */
    public void addToCacheList(String listKey, String lang, IEntity object, boolean asFirst)
    {
        EntityCollection list;
        CacheableData data = getCacheData(listKey);
        if (data == null)
        {
            ArrayList<IEntity> added = new ArrayList<>();
            added.add(object);

            list = new EntityCollection();
            list.addAll(added);

            CacheableData cacheData = new CacheableData(listKey, lang, list, 20);
            storeCacheData(cacheData);
        }
        else
        {
            list = (EntityCollection)data.getObject();
            int pos = list.indexOfKey(object.getUniqueKey());
            if (asFirst)
                list.add(0, object);
            else
            {
                if (pos > -1)
                    list.add(pos, object);
                else
                    list.add(object);
            }

            storeCacheData(data);
        }
    }

    public void initSessionSettings(UserEntity user, String database, String megafonServer)
    {
        // Rebuilds the list from scratch in a fixed order: server, database, userId, Token,
        // apiKey. For database "abc" the second pair is ("database", "mk_abc").
        sessionData.customSettings = new ArrayList<>();

        sessionData.customSettings.add(new NameValuePair("server", megafonServer));
        sessionData.customSettings.add(new NameValuePair("database", "mk_" + database));
        sessionData.customSettings.add(new NameValuePair("userId", String.valueOf(user.getID())));
        sessionData.customSettings.add(new NameValuePair("Token", user.getToken()));
        sessionData.customSettings.add(new NameValuePair("apiKey", "YOUR_API_KEY"));
    }

    public CacheableData storeCacheData(CacheableData data)
    {
        // Passes on whatever the cache store returns for the added data.
        return cacheStore.addToCache(data);
    }

    private SoundPool soundPool;
    private int soundId;
    /**
     * Set once the first load finishes; playNfcSound plays nothing until then, including when
     * initSounds never ran.
     */
    private boolean soundLoaded;

    public void initSounds()
    {
        // Creates the pool only once, so repeated calls neither reload the sound nor replace the
        // listener.
        if (null == soundPool)
        {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
            {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
                {
                    soundLoaded = true;
                }
            });
            soundId = soundPool.load(getApplicationContext(), R.raw.nfc, 1);
        }
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the application, which is
     * the main thread.
     */
    Handler handler = new Handler();

    /**
     * Each run sends due reminders and then posts itself again 60000 ms later, so once posted it
     * repeats every minute until removed from handler.
     */
    Runnable reminderTask = new Runnable()
    {
        @Override
        public void run()
        {
            sendTaskStepReminders();

            // Reschedule the task
            handler.postDelayed(reminderTask, 60000); // Run every minute
        }
    };

    /**
     * Checks each task without a done length whose planned start plus one day is still after now,
     * which also covers future tasks. A step qualifies when it needs signing, is unsigned (status
     * 0), has not reminded yet and has a non-zero reminder time. The reminder moment is the start
     * plus half the signing timespan, minus the reminder time: start 08:00, timespan 60 and
     * reminder 10 give a midpoint of 08:30 and a reminder at 08:20. Marking the cached step stops
     * later runs from sending the reminder again.
     */
    protected void sendTaskStepReminders()
    {
        for (IEntity en : getTaskList())
        {
            TaskEntity task = (TaskEntity) en;

            if (task.getDoneLength() != null)
                continue;

            Date currentTime = CalendarUtil.getStockholmNow();

            if (currentTime.before(CalendarUtil.addDays(1, task.getPlannedStart())))
                for (TaskStepEntity step : task.getTaskSteps())
                {
                    if (step.isSigning() && (step.getSignedStatus() == 0)
                            && !step.isHasReminded()
                            && (step.getSigningReminderTime() != 0))
                    {
                        Date startTime = task.getPlannedStart();
                        Date duration = CalendarUtil.addMinutes(step.getSigningTimespan()/2, startTime);
                        Date reminderTime = CalendarUtil.addMinutes(-step.getSigningReminderTime(), duration);

                        if (CalendarUtil.getStockholmNow().after(reminderTime))
                        {
                            step.setHasReminded(true);
                            // Fills the placeholders [clientname], [time] and [taskstep]. [time]
                            // is the midpoint of the signing window, not the reminder moment, and
                            // the text goes into the "AlarmString" extra.
                            Intent intent = new Intent("se.priratia.REMIND_TASK_STEPS");
                            intent.putExtra("AlarmString",
                                    getString(R.string.taskstep_alarm_notification_body)
                                    .replace("[clientname]",
                                            task.getFirstName() + " " + task.getLastName())
                                    .replace("[time]",
                                            CalendarUtil.formatTime(duration))
                                    .replace("[taskstep]", step.getName()));
                            getApplicationContext().sendBroadcast(intent);
                        }
                    }
                }
        }
    }

    public void loadCommonData()
    {
        // Starts three requests, for tasks, group clients and keywords, each with true. Nothing
        // here waits for them, and each callback only logs its response code.
        RequestUtil.getInstance().requestMyTasks(true, new OnRequestListener()
        {
            @Override
            public void onRequestResult(int requestId, int responseCode, Bundle requestData)
            {
                Logger.logInfoWithTag(MainApp.class.getSimpleName(), "Initialized common data 'myTasks' with responseCode: " + responseCode);
            }
        });

        RequestUtil.getInstance().requestGroupClients(true, new OnRequestListener()
        {
            @Override
            public void onRequestResult(int requestId, int responseCode, Bundle requestData)
            {
                Logger.logInfoWithTag(MainApp.class.getSimpleName(), "Initialized common data 'groupClients' with responseCode: " + responseCode);
            }
        });

        RequestUtil.getInstance().requestKeywordsList(true, new OnRequestListener()
        {
            @Override
            public void onRequestResult(int requestId, int responseCode, Bundle requestData)
            {
                Logger.logInfoWithTag(MainApp.class.getSimpleName(), "Initialized common data 'keywordsList' with responseCode: " + responseCode);
            }
        });
    }

    public void clearCache()
    {
        // Empties the in-memory store and deletes the attachments directory. The encrypted cache
        // file keeps its old contents until saveCacheToDisk runs again.
        cacheStore.clearCache();
        Utils.deleteRecursively(new File(FileAttachmentFragment.attachmentsDirPath));
    }

    public boolean canReplanTask(Activity activity, TaskEntity task)
    {
        // A task whose title matches a "TaskTitle" keyword flagged as medical cannot be replanned:
        // an information dialog with one OK button is shown and false is returned. A title with no
        // matching keyword returns true.
        KeywordEntity tmpKeyword = findKeyword("TaskTitle", task.getTitle());
        if ((tmpKeyword != null) && tmpKeyword.isMedicalTask())
        {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(R.string.title_information);
            alertDialog.setMessage(activity.getString(R.string.visit_with_signset_could_not_be_replanned));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.ok_upper),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();

            return false;
        }

        return true;
    }

    public void clearPreference(String key)
    {
        // Removes one key and commits at once, logging the key first.
        Logger.logInfoDefault("MainApp -> clearPreference -> Clearinging preference " + key);
        SharedPreferences prefs = getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public boolean isMedicalTask2(TaskEntity task)
    {
        // A null task, or a title with no "TaskTitle" keyword, counts as not medical.
        if (task != null)
        {
            KeywordEntity keyword = findKeyword("TaskTitle", task.getTitle());
            if (keyword == null)
                return false;
            else
                return findKeyword("TaskTitle", task.getTitle()).isMedicalTask();
        }
        else
            return false;
    }

    public void clearPreferences()
    {
        // Clears every key in "CarePrefsFile" and in "GroupAndTeamsBar_Prefs". The session
        // preferences written by SessionPersistedData are not touched.
        Logger.logInfoDefault("MainApp -> clearPreferences -> Clearing all preference keys");
        SharedPreferences prefs = getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
        getSharedPreferences("GroupAndTeamsBar_Prefs", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public boolean isNfcAvailable()
    {
        try
        {
            // Availability is signalled only by whether this call throws. Any exception is
            // reported and turns into false.
            NfcWrapper.checkAvailability();
        }
        catch (Exception ex)
        {
            Logger.logWithReporting(MainApp.class.getSimpleName(), ex, true,true);
            return false;
        }

        return true;
    }

    /**
     * Clears the persisted session data and starts a new session.
     */
    public void resetSession()
    {
        // Storage is cleared before a fresh object replaces the old one, so the next background
        // save writes default values. Observers of the old busy and ready LiveData get no further
        // updates.
        SessionPersistedData.clearStorage();

        sessionData = new SessionPersistedData();

        removePreference("SamlSingleSignOnUseAppDeepLink");
    }

    /**
     * Deserializes the cache store from its encrypted file.
     * The objects it holds must be serializable as well.
     */
    public void loadCacheFromDisk()
    {
        // Reverses saveCacheToDisk: the file is decrypted with a cipher from the same helper and
        // then deserialized. The store from onCreate is replaced only after readObject succeeds
        // and the cast passes. A missing file or any failure is only logged, which leaves the
        // empty store in place.
        FileInputStream fis;
        try
        {
            Cipher dc = DESCryptoUtil.createDesCipher(Cipher.DECRYPT_MODE);

            fis = openFileInput("mo_user_cache");
            BufferedInputStream bis = new BufferedInputStream(fis);
            CipherInputStream cin = new CipherInputStream(bis, dc);

            ObjectInputStream is = new ObjectInputStream(cin);
            cacheStore = (CacheStore) is.readObject();
            is.close();
            cin.close();
            bis.close();
            fis.close();

            Logger.logInfoDefault("MainApp -> Loading cache from disk");
        }
        catch (ClassNotFoundException e)
        {
            Logger.logError("Unable to cast to loaded cache file", e, false);
        }
        catch (Exception e)
        {
            Logger.logError("Unable to load stored cache file", e, false);
        }
    }

    /**
     * Session state that outlives the process as Gson JSON in preferences named after this class.
     * Gson skips the transient LiveData fields. Because the class has a no-argument constructor,
     * Gson runs the field initializers, so loaded objects get fresh LiveData holding false, and
     * fields missing from the JSON keep their defaults.
     */
    public static class SessionPersistedData
    {
        private UserEntity user;
        private Date backgroundTime;
        private NameValuePair selectedPair;
        private NameValuePair defaultPair;
        private SharedData sharedData = new SharedData();
        /**
         * Default used until setPageSize changes it.
         */
        private int pageSize = 20;
        private Date lastUpdate = new Date();
        private String megafonServer = "";
        private ArrayList<NameValuePair> customSettings = null;
        private String companyName = "";
        /**
         * -1 means no timeout has been saved; setSessionTimes and resetSessionTimes write it.
         */
        private long logOutTimeout = -1;
        private long refreshInterval = -1;

        /**
         * Application 'global' busy state
         */
        private transient MutableLiveData<Boolean> busyState = new MutableLiveData<>(false);
        /**
         * Analytics user identifier, serialized when the process goes to the background and handed
         * back to Analytics on foreground.
         */
        private String analyticsSession;
        /**
         * Application 'global' disconnect state
         */
        private transient MutableLiveData<Boolean> readyState = new MutableLiveData<>(false);

        private static SharedPreferences getPrefs() {
            // Needs getInstance, so it only works after onCreate has set the instance.
            return getInstance().getApplicationContext().getSharedPreferences(SessionPersistedData.class.getSimpleName(), Context.MODE_PRIVATE);
        }

        public static void clearStorage() {
            Log.d(SessionPersistedData.class.getSimpleName(), "clear()");
            SharedPreferences prefs = getPrefs();
            // apply writes in the background, so a load right afterwards still sees the cleared
            // in-memory preferences.
            prefs.edit().clear().apply();
        }

        private static SessionPersistedData loadSession()
        {
            Log.d(SessionPersistedData.class.getSimpleName(), "load()");
            final String key = SessionPersistedData.class.getSimpleName() + "Key";

            SharedPreferences prefs = getPrefs();
            // No stored JSON gives defaults. Unparsable JSON clears the storage and gives
            // defaults. A JSON "null", for which Gson returns null, also gives defaults.
            String jsonString = prefs.getString(key, null);
            if (jsonString == null)
                return new SessionPersistedData();

            SessionPersistedData data;
            try
            {
                data = JSONUtil.getInstance().getGson().fromJson(jsonString, SessionPersistedData.class);
                return data != null ? data : new SessionPersistedData();
            }
            catch (Exception e)
            {
                clearStorage();
                data = new SessionPersistedData();
                return data;
            }
        }

        private void saveSession()
        {
            Log.d(SessionPersistedData.class.getSimpleName(), "save()");
            final String key = SessionPersistedData.class.getSimpleName() + "Key";

            SharedPreferences prefs = getPrefs();
            // Serializes every non-transient field, including the user and the shared data, so
            // they must be types Gson can handle; apply writes asynchronously.
            String jsonString = JSONUtil.getInstance().getGson().toJson(this);
            prefs.edit().putString(key, jsonString).apply();
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Logger.logInfoDefault("#### STARTING NEW APP INSTANCE ####");

        // Must come before loadSession, because getPrefs reaches the preferences through
        // getInstance.
        instance = this;

        Logger.logInfoDefault("MainApp -> onCreate -> Creating Cache store");
        // Created before loadCacheFromDisk, so a failed load still leaves a usable empty store.
        cacheStore = new CacheStore();

        sessionData = SessionPersistedData.loadSession();

        // Created straight from the factory, without a ViewModelStore, so this field alone keeps
        // it alive for the process.
        filesViewModel = new ViewModelProvider.AndroidViewModelFactory(this).create(FilesViewModel.class);

        Logger.logInfoDefault("MainApp -> onCreate -> loading stored cache");
        this.loadCacheFromDisk();

        initSounds();

        Analytics.getInstance();

        // Track when the whole process moves between background and foreground
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver()
        {
            // On stop, captures the analytics id, the current time and the remaining logout
            // milliseconds, then writes the session JSON before logging.
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onEnterBackground()
            {
                sessionData.analyticsSession = Analytics.getInstance().serializeUserIdentifier();
                setSessionTimes(new Date(), LogOutTimerUtil.getRemainingMillis());

                sessionData.saveSession();

                Analytics.getInstance().logEnterBackground(MainApp.this.toString());

                Log.d(MainApp.class.getSimpleName(), "onEnterBackground: user " + sessionData.user);
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onEnterForeground()
            {
                // Reloading replaces the in-memory session with the last saved JSON, so changes
                // made after the background save are dropped and the LiveData objects are
                // recreated. From API 34 the broadcast is limited to this package.
                boolean coldStart = sessionData == null;

                Analytics.getInstance().logEnterForeground(coldStart, MainApp.this.toString());
                sessionData = SessionPersistedData.loadSession();

                Analytics.getInstance().loadUserIdentifier(sessionData.analyticsSession);

                Intent intent = new Intent("se.priratia.ON_ENTER_FOREGROUND_DONE");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                    intent.setPackage(getApplicationContext().getPackageName());

                getApplicationContext().sendBroadcast(intent);

                Log.d(MainApp.class.getSimpleName(), "onEnterForeground: user " + sessionData.user);
            }
        });

        // Global RxJava error sink: interruptions are ignored, undeliverable errors are reported,
        // and the rest are only logged as warnings. With a handler set, RxJava does not pass these
        // errors to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(e ->
        {
            // Interruption is a normal way of cancelling a sequence, so it is ignored
            if (e instanceof InterruptedException)
                return;

            if (e instanceof UndeliverableException)
            {
                Logger.logMessage(MainApp.class.getSimpleName()+", RX, caught UndeliverableException: " + e, true, true);
                return;
            }

            Log.w(MainApp.class.getSimpleName(), e);
        });
    }

    @Override
    public void onTerminate()
    {
        // Android does not call onTerminate on production devices, only in emulated processes.
        Logger.logInfoDefault("#### TERMINATE APP INSTANCE ####");

        this.saveCacheToDisk();

        super.onTerminate();
    }

    public ArrayList<NameValuePair> getCustomSettings()
    {
        return sessionData.customSettings;
    }

    public void removePreference(String key)
    {
        // Same removal as clearPreference, but without logging.
        getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    public String getServerVersion()
    {
        return RequestUtil.getInstance().getServerVersion();
    }

    public void clearDisconnectTime()
    {
        // Writing -1 marks the time as unset, because getDisconnectTime treats any negative value
        // as null.
        getApplicationContext().getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE).edit().putLong("DISCONNECT_TIME", -1).apply();
    }

    public IEntity getCacheEntity(String listKey, String uniqueKey)
    {
        return cacheStore.getEntityFromCache(listKey, uniqueKey);
    }

    public void resetSessionTimes()
    {
        // Puts back the defaults that getLogOutTimeout and getBackgroundTime report when nothing
        // is saved.
        sessionData.logOutTimeout = -1;
        sessionData.backgroundTime = null;
    }

    public CacheableData getCacheData(String objectKey)
    {
        return cacheStore.getCachedObject(objectKey);
    }

    public void setSessionTimes(Date bgTime, long timeout)
    {
        // Called on background with the current time and LogOutTimerUtil's remaining milliseconds.
        sessionData.backgroundTime = bgTime;
        sessionData.logOutTimeout = timeout;
    }

    public String getMegafonServer()
    {
        return sessionData.megafonServer;
    }

    public void setSelectedPair(NameValuePair pair)
    {
        sessionData.selectedPair = pair;
    }

    public ClientEntity getClientById(int id)
    {
        ArrayList<IEntity> list;
        // Returns the first cached client with this id, or null when "clientlist" is not cached or
        // has no such client.
        CacheableData clients = getCacheData("clientlist");
        if (clients != null)
        {
            ClientEntity entity;
            list = (EntityCollection) clients.getObject();
            for (IEntity en : list)
            {
                entity = (ClientEntity) en;
                if (entity.getID() == id)
                    return entity;
            }
        }

        return null;
    }

    public void setDefaultPair(NameValuePair pair)
    {
        sessionData.defaultPair = pair;
    }

    public ClientEntity getClientByRfid(String rfid)
    {
        ArrayList<IEntity> list;
        // Clients with a null RFID tag are skipped; the first client with an equal tag is
        // returned.
        CacheableData clients = getCacheData("clientlist");
        if (clients != null)
        {
            ClientEntity entity;
            list = (EntityCollection) clients.getObject();
            for (IEntity en : list)
            {
                entity = (ClientEntity) en;
                if ((entity.getRfidTag() != null) && entity.getRfidTag().equals(rfid))
                    return entity;
            }
        }

        return null;
    }

    public void saveDisconnectTime()
    {
        // Only the first disconnect is kept: once a time is stored, later calls leave it alone
        // until clearDisconnectTime writes -1. Writes with apply, where most preference setters
        // here commit.
        if (getDisconnectTime() != null)
            return;

        getApplicationContext().getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE).edit().putLong("DISCONNECT_TIME", new Date().getTime()).apply();
    }

    public void setBusyState(boolean busy)
    {
        // postValue works from any thread, but several posts before the main thread runs deliver
        // only the last value.
        sessionData.busyState.postValue(busy);
    }

    public SharedData getSharedData()
    {
        return sessionData.sharedData;
    }

    public void setReadyState(boolean isReady)
    {
        sessionData.readyState.postValue(isReady);
    }

    @Nullable
    public Date getDisconnectTime()
    {
        // Any negative stored value, including the -1 default, reads as null.
        long timeMs = getApplicationContext().getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE).getLong("DISCONNECT_TIME", -1);
        if (timeMs < 0)
        {
            return null;
        }
        else
        {
            return new Date(timeMs);
        }
    }

    public void setMode(MODE mode)
    {
        this.mode = mode;
    }

    public LiveData<Boolean> getBusyLiveData()
    {
        return sessionData.busyState;
    }

    public void setPreferenceBoolean(String key, boolean value)
    {
        Logger.logInfoDefault("MainApp -> setPreferenceSettingsBool -> key: " + key + " value: " + value);

        SharedPreferences prefs = getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public enum MODE
    {
        TEST, STAGE, DEV, FEATURE, PILOT, RELEASE, FIREBASE_TEST_LAB, LOCALHOST_PROXY, ATTENDO_TEST;
    }

    public Date getBackgroundTime()
    {
        return sessionData.backgroundTime;
    }

    public void playNfcSound()
    {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        float volume = (currentVolume/maxVolume);
        // Plays at the music stream's current level as a fraction of its maximum for both
        // channels; 6 of 15 gives 0.4. Priority is 1, with no loop and normal rate, and nothing
        // plays until a load has completed.
        if (soundLoaded)
            soundPool.play(soundId, volume, volume, 1, 0, 1f);
    }

    public NameValuePair getSelectedPair()
    {
        return  sessionData.selectedPair;
    }

    public void removeFromCache(String objectKey)
    {
        Logger.logInfoWithTag("CacheDebug", "RemovingFromCache -> object " + objectKey);

        // Removes the whole cached object under objectKey; removeFromCacheList removes one entity
        // from a list instead.
        cacheStore.removeFromCache(objectKey);
    }

    public NameValuePair getDefaultPair()
    {
        return sessionData.defaultPair;
    }

    public void removeFromCacheList(String listKey, String uniqueKey)
    {
        Logger.logInfoWithTag("CacheDebug", "RemovingFromCache -> listKey " + listKey + " object " + uniqueKey);

        cacheStore.removeEntityFromCache(listKey, uniqueKey);
    }

    /**
     * Puts the task in place of the entry with the same key in the cached list; a task the list
     * lacks is added (first when asFirst). Without the list nothing is stored.
     */
    public void updateCachedTaskHistory(String listKey, String lang, TaskEntity task, boolean asFirst)
    {
        // Without a cached list nothing happens, unlike addToCacheList, which creates one.
        CacheableData data = getCacheData(listKey);
        if (data == null)
            return;

        EntityCollection list = data.getObject();
        int pos = list.indexOfKey(task.getUniqueKey());
        // set keeps the list length and the entry's position, so an existing task is replaced
        // rather than duplicated.
        if (pos > -1)
            list.set(pos, task);
        else if (asFirst)
            list.add(0, task);
        else
            list.add(task);
        // The collection was changed in place, and the same data object is stored again.
        storeCacheData(data);
    }

    public void updateCachedTask(String listKey, String lang, TaskEntity task)
    {
        // A task missing from the list is appended at the end.
        updateCachedTaskHistory(listKey, lang, task, false);
    }

    /**
     * Marks the cached task list stale when it holds the task, so the next read fetches it again.
     */
    public void invalidateTask(String uniqueKey)
    {
        // Only "tasklist" is checked; other cached lists holding the task are left as they are.
        CacheableData data = getCacheData("tasklist");
        if (data != null && ((EntityCollection) data.getObject()).indexOfKey(uniqueKey) > -1)
            data.markDirty();
    }
}
