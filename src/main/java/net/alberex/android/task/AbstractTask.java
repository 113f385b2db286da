package net.alberex.android.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import net.alberex.android.R;
import net.alberex.android.model.AlberexError;
import net.alberex.android.net.RequestResponse;

/**
 * Abstract task that eliminates re-occurring boilerplate like checking for exceptions,
 * errors and successfully running a task.
 *
 * @param <Parameters> Task parameters
 * @param <Progress> Progress type
 * @param <Result> Result type
 */
public abstract class AbstractTask<Parameters, Progress, Result> extends AsyncTask<Parameters, Progress, Result> {

    /**
     * Used until setError supplies the error's own message resource.
     */
    private int errorMessageResource = R.string.error_message_unknown;
    private boolean hasError = false;
    private AlberexError error;

    protected int getErrorMessageResource() {
        return errorMessageResource;
    }

    public void setErrorMessageResource(int errorMessageResource) {
        this.errorMessageResource = errorMessageResource;
    }

    public boolean hasError() {
        return hasError;
    }

    protected void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    /**
     * error must not be null, because its message resource is read here. This also marks the task
     * as failed.
     */
    protected void setError(AlberexError error) {
        setHasError(true);
        setErrorMessageResource(error.getMessageResource());
        this.error = error;
    }

    /**
     * Executes the actual background task
     *
     * @param params parameters to perform the task
     * @return the constructed result
     */
    protected abstract RequestResponse<Result> executeRequest(Parameters... params) throws IOException;

    /**
     * Only status 200 counts as success; any other status takes its error from the response. A
     * null response becomes UnexpectedError, and an IOException is logged and becomes IOError.
     * Every failure returns null.
     */
    @Override
    protected final Result doInBackground(Parameters... params) {
        RequestResponse<Result> result = null;

        try {
            result = executeRequest(params);

            if (result == null) {
                setError(AlberexError.UnexpectedError());
            } else if (result.getResponseStatus().getStatusCode() == 200) {
                return result.getResponseObject();
            } else {
                setError(result.getError());
            }
        } catch (IOException e) {
            Log.e("Alberex", "Error executing background task", e);
            setError(AlberexError.IOError());
            return null;
        }

        return null;
    }

    /**
     * Runs on the UI thread and calls exactly one of onSuccess or onError, chosen by hasError. A
     * successful result may itself be null.
     */
    @Override
    protected void onPostExecute(Result result) {
        if (!hasError()) {
            onSuccess(result);
        } else {
            onError(error);
        }
    }

    /**
     * Override this method to handle successful tasks.
     *
     * @param result result of the task
     */
    protected void onSuccess(Result result) {
    }

    protected void onError(AlberexError error) {

    }
}
