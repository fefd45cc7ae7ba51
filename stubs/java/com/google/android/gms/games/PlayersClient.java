/*
 * Stand-in for Play Games players (see Games): the player of the signed-in account.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        final String id = account.getId();
        final String name = account.getDisplayName() == null ? id : account.getDisplayName();
        return Tasks.forResult(new Player() {
            @Override
            public String getDisplayName() {
                return name;
            }

            @Override
            public String getPlayerId() {
                // The player id is derived from the hash of the account id rather than given by
                // Play Games.
                return "g" + Integer.toHexString(id.hashCode());
            }
        });
    }
}
