/*
 * Thread that runs one country lookup from a CountrySource and passes the result, tagged with its
 * index, to a listener, so one listener can serve several fetchers.
 */
package com.dramerio.genericthemelibrary.gdpr;

public class CountryFetcher extends Thread {

    public interface CountryListener {
        void onFetched(int index, String data);
    }

    public interface CountrySource {
        String getCountry(int index);
    }


    protected int index;
    protected CountrySource source;
    protected CountryListener listener;

    CountryFetcher(int index, CountrySource source, CountryListener listener,String name) {
        super(name);
        this.index = index;
        this.source = source;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The listener is notified even when the lookup throws
        String data = null;
        try {
            data = source.getCountry(index);
        } finally {
            // A listener failure is swallowed; an exception from the lookup still propagates out
            // of run after the listener was called.
            try{
                listener.onFetched(index, data);
            }catch (Throwable e) {

            }
        }
    }
}
