package jallara.sermons.ads;

/**
 * Reports a server registration's result as an error or success string.
 */
interface RegisterCallback
{
    void onError(String error);

    void onSuccess(String message);
}
