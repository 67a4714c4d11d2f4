package app.document;

import android.os.AsyncTask;

/** The app's background tasks: pre/background/post steps as android.os.AsyncTask runs them. */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
