/*
 * Runnable that makes the lock screen login activity either encrypt or decrypt its local factor.
 * The flag fixed at construction chooses which: true encrypts and false decrypts.
 */
package app.ui.listeners;

import com.calvonor.idqconnect.ui.LockScreenLoginActivity;

/** Task run by the lock screen login screen. */
public class LockScreenLoginTask implements Runnable
{
    public final LockScreenLoginActivity activity;
    public final boolean encrypt;

    public LockScreenLoginTask(LockScreenLoginActivity activity, boolean encrypt)
    {
        this.activity = activity;
        this.encrypt = encrypt;
    }

    @Override
    public void run()
    {
        if (encrypt)
        {
            activity.encryptLocalFactor();
        }
        else
        {
            activity.decryptLocalFactor();
        }
    }
}
