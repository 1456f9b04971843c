/*
 * Process-wide publish/subscribe hub that lets fragments signal one another. Listeners register
 * per Channel, and notifyChannelWith calls every listener on that channel in registration order,
 * passing an optional state object. The lazily created singleton owns the listener lists. A
 * listener stays referenced, and keeps getting messages, until removeListener is called with the
 * same instance.
 */
package se.priratia.utils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import se.priratia.listeners.OnChannelMessageListener;

public class FragmentMessagingBridge {

    // Talk between fragments

    private Map<Channel, List<OnChannelMessageListener>> listeners  = new EnumMap<>(Channel.class);

    public enum Channel {RETRY_JOURNAL_NOTE_FAILED, LOCAL_NOTE_DELETED};

    private static FragmentMessagingBridge instance; // Singleton instance

    private FragmentMessagingBridge() { }

    public static FragmentMessagingBridge getInstance() {
        if(instance == null) {
            instance = new FragmentMessagingBridge();
        }

        return instance;
    }

    /**
     * Adding the same listener twice registers it twice, so it is called twice per message.
     */
    public void addListener(Channel channel, OnChannelMessageListener listener) {

        List<OnChannelMessageListener> channelListeners = listeners.get(channel);
        if(channelListeners == null) {
            channelListeners = new ArrayList<>();
        }

        channelListeners.add(listener);
        listeners.put(channel, channelListeners);
    }

    public void notifyChannel(Channel channel) {
        notifyChannelWith(channel, null);
    }

    /**
     * notifyChannel passes null as state. The loop walks the live list, so a listener must not add
     * or remove on the same channel from inside onMessage; ArrayList's iterator would throw
     * ConcurrentModificationException.
     */
    public void notifyChannelWith(Channel channel, Object state) {
        // Notifiera alla lyssnare på denna kanal

        List<OnChannelMessageListener> channelListeners = listeners.get(channel);
        if(channelListeners != null) {

            for(OnChannelMessageListener onChannelListener : channelListeners) {
                onChannelListener.onMessage(state);
            }
        }
    }

    /**
     * List.remove drops only the first equal entry, so a listener added twice needs two removals.
     * Removing from a channel with no list stores an empty list for it.
     */
    public void removeListener(Channel channel, OnChannelMessageListener listener) {

        List<OnChannelMessageListener> channelListeners = listeners.get(channel);
        if(channelListeners == null) {
            channelListeners = new ArrayList<>();
        }

        channelListeners.remove(listener);
        listeners.put(channel, channelListeners);
    }
}
