package app.export;

import android.content.Context;

import com.obnevio.oldEverTask.R;

public class PremiumMessages {
    private Context context;

    public PremiumMessages(Context context) {
        this.context = context;
    }

    /**
     * @return the localised message encouraging the user to buy premium
     */
    public String getPremiumMessage() throws PremiumRequiredException {
        // Returns the localised go-premium string from resources.
        return context.getString(R.string.go_premium);
    }
}
