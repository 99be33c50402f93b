/*
 * Runs a multiplayer card-matching game on Firebase Realtime Database, keeping lobby data
 * (creator, players, phase) under "meta/<id>" and in-play cards and scores under "state/<id>".
 * Screens register listener objects, which this singleton holds in single slots and calls from
 * Firebase task callbacks. Most operations that need a user first check the anonymous Firebase
 * sign-in; when there is none, they sign in and then call themselves again. Joining, clicking an
 * icon and restarting go through transactions so that concurrent players can't overwrite each
 * other, while creating, starting and deleting use plain writes. Game ids come from the estimated
 * server time, which lets deleteOldGames prune by key order.
 */
package app.game

import android.annotation.SuppressLint
import android.util.Log
import android.widget.Toast
import com.david.spotit.R
import com.david.spotit.managers.MyApplication
import com.david.spotit.model.Card
import com.david.spotit.model.GameMetadata
import com.david.spotit.model.GameState
import com.david.spotit.model.GameUserMeta
import com.david.spotit.model.GameUserState
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.ServerValue
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import n6.m_2
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object ServerManager {

    private const val TAG = "ServerManager"

    /**
     * Each slot holds one listener, and setting a new one replaces the previous one without
     * notice.
     */
    private var gameStateListener: GameStateListener? = null
    private var actionListener: GameActionListener? = null
    private var restartListener: RestartListener? = null
    /**
     * Set only after createNewGameMetadata's write succeeds, and cleared when startGame succeeds
     * for that same id; while it is set, createNewGame reports success without writing another
     * game.
     */
    private var activeGameId: String? = null

    private var auth = Firebase.auth
    private var database = Firebase.database.reference
    /**
     * Lets only one icon transaction run at a time; it is reset in that transaction's onComplete,
     * so a click made while one is pending is dropped.
     */
    private var iconClickPending = AtomicBoolean(false)
    /**
     * This is read from the current user's display name each time it is asked, so a name set
     * through updateNameForUser counts at once and is not replaced by a later sign-in.
     */
    private val hasPlayerName get() = !currentUser?.displayName.isNullOrBlank()

    val currentUser get() = auth.currentUser
    val isUserSignedIn get() = currentUser != null
    /**
     * Falls back to "NEW Player" when the display name is null or blank, and this is the name that
     * joinGame and createNewGameMetadata store in the game's user entry.
     */
    val playerName: String
        get() = currentUser?.displayName.let { if (it.isNullOrBlank()) "NEW Player" else it }
    val isPlayerNamed
        get() = hasPlayerName

    //normal event

    fun onGameStateListener(listener: GameStateListener?) {
        gameStateListener = listener
    }


    fun onActionListener(listener: GameActionListener?) {
        actionListener = listener
    }

    fun onRestartListener(listener: RestartListener?) {
        restartListener = listener
    }

    //Server actions

    fun joinGame(gameId: String) {
        Log.d(TAG, "joinGame() called with: gameId = $gameId")
        val userId = currentUser?.uid
        // With no user, sign-in runs first and joinGame is called again. The retry stops once
        // currentUser is non-null, and if sign-in fails an error toast is shown instead.
        if (userId == null) {
            signInToFirebase {
                joinGame(gameId)
            }
            return
        }
        // The final false stops the transaction from raising local events for intermediate values.
        database.child("meta").child(gameId).runTransaction(object : Transaction.Handler {
            override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                Log.d(TAG, "joinGame onComplete() called with: error = $error, committed = $committed, currentData = $currentData")
                if (error != null) {
                    showError()
                }
            }

            override fun doTransaction(currentData: MutableData): Transaction.Result {
                Log.d(TAG, "joinGame doTransaction() called with: currentData = $currentData")
                val gameMetadata: GameMetadata? = currentData.getValue(GameMetadata::class.java)
                return when {
                    // Firebase may first run the transaction with empty local data. Returning it
                    // unchanged lets the server supply the real value and rerun the transaction;
                    // if the game truly doesn't exist, nothing is written.
                    gameMetadata == null -> Transaction.success(currentData)
                    gameMetadata.canJoinAnotherPlayer() -> {
                        // Adding the pair replaces an existing entry for the same uid, so a rejoin
                        // refreshes the name instead of adding a second player.
                        gameMetadata.users = (gameMetadata.users ?: mapOf()) + (userId to GameUserMeta(playerName))
                        currentData.setValue(gameMetadata)
                        Transaction.success(currentData)
                    }
                    else -> {
                        // An abort reaches onComplete with committed false and no error, so no
                        // toast is shown and no listener is told.
                        Transaction.abort()
                    }

                }
            }
        }, false)
    }

    fun onIconClicked(currentGameState: GameState, gameId: String, iconId: Long) {
        Log.d(TAG, "onIconClicked() called")
        val userId = currentUser?.uid ?: return


        // Only the caller that flips the flag from false to true goes on; the others return at
        // once.
        if (!iconClickPending.compareAndSet(false, true)) return

        database.child("state").child(gameId).runTransaction(object : Transaction.Handler {
            private var iconMatch = false

            override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                Log.d(TAG, "onIconClicked onComplete() called with: error = $error, committed = $committed, currentData = $currentData")
                // Cleared first, on every outcome, so a failed or aborted click doesn't block
                // later clicks.
                iconClickPending.set(false)
                // Only a committed click is passed to the listener; aborted clicks produce no
                // callback.
                if (committed && error == null) {
                    currentData?.getValue(GameState::class.java)?.let { gameState ->
                        gameStateListener?.onGameStateUpdated(gameState)}
                }
            }

            override fun doTransaction(currentData: MutableData): Transaction.Result {
                Log.d(TAG, "onIconClicked doTransaction() called with: currentData before = $currentData")
                val gameState: GameState = currentData.getValue(GameState::class.java)
                    ?: return Transaction.success(currentData)
                Log.d(TAG, "onIconClicked doTransaction() called with: same gameState (${gameState == currentGameState}) from server = $currentGameState")
                // The click counts only if the server state equals the state the client was
                // showing, so a stale view aborts instead of scoring. The icon must also be on
                // both the player's card and the main card; for example, icon 3 on both cards is a
                // match.
                return if (gameState == currentGameState
                    && currentGameState.users?.get(userId)?.card?.contains(iconId) == true
                    && currentGameState.mainCard?.contains(iconId) == true
                ) {
                    iconMatch = true
                    val users = gameState.users ?: return Transaction.abort()
                    users[userId]?.let { userState ->
                        // the winner takes the main card and scores a point
                        userState.card = gameState.mainCard
                        userState.score = (userState.score ?: 0L) + 1L
                    }
                    // Every player's card, including the winner's new one, is passed to the Card
                    // constructor, and the eight icon ids of the result become the next main card.
                    val usersCards: Array<Card> = users.values.map { gameUserState -> Card(gameUserState.card) }.toTypedArray()
                    gameState.mainCard = cardToIconIds(Card(*usersCards))
                    currentData.setValue(gameState)
                    Log.d(TAG, "doTransaction() try to update for winning card, game after = $gameState")
                    Transaction.success(currentData)
                } else {
                    Log.d(TAG, "doTransaction() aborting")
                    Transaction.abort()
                }
            }
        }, false)

    }

    fun createNewGame() {
        Log.d(TAG, "createNewGame() called")
        when {
            currentUser == null -> {
                signInToFirebase {
                    createNewGame()
                }
            }
            // A game this client created and has not started yet is reused: success is reported
            // and nothing is written.
            activeGameId != null -> {
                actionListener?.onGameCreated(true)
            }
            else -> {
                queryServerTime { serverTime ->
                    // game ids are server times relative to a fixed epoch
                    val newGameId = serverTime - 1635335462676L
                    createNewGameMetadata(newGameId.toString())
                    // Prunes at most 2 games that are more than 7 days older than the new one; for
                    // example, an id of 1000000000 gives a threshold of 1000000000 − 604800000 =
                    // 395200000.
                    deleteOldGames(newGameId - TimeUnit.DAYS.toMillis(7), 2)
                }
            }
        }
    }

    fun startGame(gameId: String, gameMetadata: GameMetadata) {
        Log.d(TAG, "startGame() called with: gameId = $gameId")
        // Needs a signed-in user but, unlike joinGame, doesn't start a sign-in; it just returns.
        currentUser?.uid ?: return
        val playersIds = gameMetadata.users?.keys?.toTypedArray()?.let { it.asList() }
        // With no users in the metadata the count is 0, so the arrays are empty.
        val playersCount = playersIds?.size ?: 0
        // each player's card is built from the cards created before it
        val userCardsServer = arrayOfNulls<Card>(playersCount)
        for (index in 0 until playersCount) {
            userCardsServer[index] = Card(*userCardsServer)
        }
        val gameData = GameState(
            playersIds?.mapIndexed {
                i, id -> id to GameUserState(0, userCardsServer[i]?.let { card -> cardToIconIds(card) }) }?.toMap(),
                cardToIconIds(Card(*userCardsServer))
        )

        // A multi-path update writes the meta phase, the start time and the new state together or
        // not at all.
        database.updateChildren(mapOf(
            "meta/$gameId/state" to "start",
            "meta/$gameId/time" to ServerValue.TIMESTAMP,
            "state/$gameId" to gameData
        )).addOnCompleteListener{ task ->
            Log.d(TAG, "startGame onComplete() called with: success? ${task.isSuccessful}")
            actionListener?.onGameStarted(task.isSuccessful)
            if (task.isSuccessful) {
                // Cleared only when the started game is the one this client created, so the next
                // createNewGame makes a fresh game.
                if (gameId == activeGameId) activeGameId = null
            } else {
                showError()
            }
        }
    }

    fun restartGame(gameId: String) {
        Log.d(TAG, "restartGame() called with: gameId = $gameId")
        val userId = currentUser?.uid ?: return
        database.child("meta").child(gameId).runTransaction(object : Transaction.Handler {
            override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                Log.d(TAG, "restartGame onComplete() called with: error = $error, committed = $committed, currentData = $currentData")
                // Success depends only on the absence of an error, so an abort because the game
                // isn't in "end" is also passed on as true.
                val success = error == null
                if (!success) showError()
                restartListener?.onRestartResult(success)
            }

            override fun doTransaction(currentData: MutableData): Transaction.Result {
                Log.d(TAG, "restartGame doTransaction() called with: currentData = $currentData")
                val gameMetadata: GameMetadata? = currentData.getValue(GameMetadata::class.java)
                return when {
                    gameMetadata == null -> Transaction.success(currentData)
                    // Only an ended game can be reopened: the caller who restarts becomes its
                    // creator, the phase goes back to "create", and the existing users map is
                    // kept.
                    gameMetadata.state == "end" -> {
                        gameMetadata.creator = userId
                        gameMetadata.state = "create"
                        Log.d(TAG, "restartGame game changing to created")
                        currentData.setValue(gameMetadata)
                        Transaction.success(currentData)
                    }
                    else -> {
                        Log.d(TAG, "restartGame game already started")
                        Transaction.abort()
                    }
                }
            }
        }, false)
    }

    fun signInToFirebase(runnable: Runnable?=null) {
        Log.d(TAG, "signInToFirebase() called. isUserConnected? $isUserSignedIn, ${auth.currentUser?.uid} ${auth.currentUser?.displayName}")
        // Anonymous sign-in runs even when a user is already signed in.
        auth.signInAnonymously()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d(TAG, "firebase signInAnonymously:success ${auth.currentUser?.uid} ${auth.currentUser?.displayName}")
                    runnable?.run()
                } else {
                    // The error toast appears only when a follow-up action was waiting; background
                    // sign-ins fail with just a log entry.
                    if (runnable != null) showError()
                    Log.w(TAG, "firebase signInAnonymously:failure", task.exception)
                }
            }
    }

    fun deleteGame(gameId: String?, runnable: Runnable? = null) {
        Log.d(TAG, "deleteGame() called with: gameId = $gameId")
        gameId ?: return
        if (currentUser?.uid == null) {
            signInToFirebase{
                deleteGame(gameId, runnable)
            }
            return
        }
        // State is removed first, and meta only after that removal succeeds; the runnable runs
        // only after the meta removal succeeds too. If state removal fails, the meta entry stays.
        database.child("state").child(gameId).removeValue().addOnSuccessListener {
            database.child("meta").child(gameId).removeValue()
                .addOnCompleteListener {
                    Log.d(TAG, "deleteGame() meta for $gameId done? ${it.isSuccessful}")
                    if (it.isSuccessful) runnable?.run()
            }
        }.addOnCompleteListener{
            Log.d(TAG, "deleteGame() state for $gameId done? ${it.isSuccessful}")
        }
    }

    fun removeActionListener(listener: GameActionListener?) {
        // Clears the slot only when it still holds this listener, so an old screen tearing down
        // doesn't remove a newer screen's listener.
        if (actionListener == listener) actionListener = null
    }

    fun removeGameStateListener(listener: GameStateListener?) {
        if (gameStateListener == listener) gameStateListener = null
    }

    fun removeRestartListener(listener: RestartListener?) {
        if (restartListener == listener) restartListener = null
    }

    fun queryServerTime(listener: (serverTime: Long) -> Unit) {
        val offsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset")
        // The listener stays attached, so the callback runs on the first value and again whenever
        // the offset changes.
        offsetRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // ".info/serverTimeOffset" is the estimated difference in milliseconds between the
                // server clock and this client's clock.
                val offset = snapshot.getValue(Long::class.java)!!
                val estimatedServerTimeMs = System.currentTimeMillis() + offset
                Log.d(TAG, "queryServerTime result: offset= $offset, ${Date(estimatedServerTimeMs)}")
                listener(estimatedServerTimeMs)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w(TAG, "Listener was cancelled")
            }
        })
    }


    @SuppressLint("RestrictedApi")
    fun getGameMetaRef(gameId: String): DatabaseReference? {
        // Any exception thrown in this block makes the method return null instead of a reference.
        try {
            m_2.f(gameId)
            val gameRef = database.child("meta").child(gameId)
            // Sign-in is started without waiting, and the reference is returned at once.
            if(currentUser?.uid == null) {
                signInToFirebase()
            }
            return gameRef
        }catch (e: Exception) {
            return null
        }
    }

    /**
     * Same flow as getGameMetaRef, but for the "state" tree.
     */
    @SuppressLint("RestrictedApi")
    fun getGameStateRef(gameId: String): DatabaseReference? {
        try {
            m_2.f(gameId)
            val gameRef = database.child("state").child(gameId)
            if(currentUser?.uid == null) {
                signInToFirebase()
            }
            return gameRef
        }catch (e: Exception) {
            return null
        }
    }

    fun getGameStateListener() = gameStateListener

    fun getRestartListener() = restartListener

    fun getActiveGameId() = activeGameId

    /**
     * Reads the icons at positions 0 to 7, so the card must have at least eight icons and the list
     * always has eight ids.
     */
    fun cardToIconIds(card: Card) : List<Long> {
        val mainCardIds = mutableListOf<Long>()
        for (i in (0..7)) {
            mainCardIds.add(card.getIconAt(i).idIndex.toLong())
        }
        return mainCardIds
    }

    fun updateNameForUser(name: String) {
        Log.d(TAG, "updateNameForUser() called with: name = $name")
        val user = currentUser
        if (user == null) {
            signInToFirebase{
                updateNameForUser(name)
            }
            return
        }
        // Both success and failure of the profile update are passed to
        // actionListener.onProfileUpdated.
        user.updateProfile(
            UserProfileChangeRequest.Builder()
                .setDisplayName(name)
                .build()
        )
            .addOnCompleteListener {
                Log.d(TAG, "User profile updated? ${it.isSuccessful}")
                actionListener?.onProfileUpdated(it.isSuccessful)
            }
    }

    fun showError() {
        // Uses the application context, so it can be called from any Firebase callback without an
        // Activity.
        Toast.makeText(MyApplication.getAppContext(), R.string.general_error_message, Toast.LENGTH_LONG).show()
    }

    private fun createNewGameMetadata(newGameId: String) {
        val userId = currentUser?.uid ?: return
        Log.d(TAG, "createNewGameMetadata() called with: newGameId = $newGameId")
        // setValue replaces whatever is stored at this id.
        var reference = database.child("meta").child(newGameId)
        reference.setValue(GameMetadata(
            creator = userId,
            users = mapOf(userId to GameUserMeta(playerName)),
            state = "create",
            time = 20
        )
        )
            .addOnSuccessListener {
                // The key is newGameId, the last path segment of the reference.
                activeGameId = reference.key
            }
            .addOnCompleteListener {
                Log.d(TAG, "createNewGameMetadata() called with: task = ${it.isSuccessful}, gameId = ${reference.key}")
                // Runs on every outcome, after the success listener, so a listener told of success
                // can already read the new activeGameId.
                actionListener?.onGameCreated(it.isSuccessful)
        }
    }

    fun changeGameState(gameId: String, gameState: String, onResult: ((success: Boolean) -> Unit)?) {
        // Updates only the "state" field and leaves creator, users and time as they are.
        database.child("meta").child(gameId).updateChildren(mapOf("state" to gameState))
            .addOnCompleteListener{
                Log.d(TAG, "changeGameState(gameId = $gameId gameState = $gameState) called with: task = ${it.isSuccessful}")
                onResult?.invoke(it.isSuccessful)
            }
    }

    fun deleteOldGames(deletionDateThreshold: Long, limitTo: Int) {
        Log.d(TAG, "deleteNextOldGames() called with: deletionDateThreshold = $deletionDateThreshold, limitTo = $limitTo")
        // Ordering by key and taking the first limitTo entries picks the smallest ids, that is,
        // the oldest games. Only those are checked, so one call deletes at most limitTo games, and
        // if they are recent nothing is deleted.
        database.child("meta")
            .orderByKey()
            .limitToFirst(limitTo)
            .get()
            .addOnSuccessListener {
                it.children.forEach { dataSnapshot ->
                    Log.d(TAG, "getOldGamesList meta: ${dataSnapshot.key?.toLongOrNull()} = $dataSnapshot")
                    // A key that isn't a number is treated as Long.MAX_VALUE and so is never
                    // deleted.
                    if ((dataSnapshot.key?.toLongOrNull() ?: Long.MAX_VALUE) < deletionDateThreshold) {
                        deleteGame(dataSnapshot.key)
                    }
                }
            }
    }

    /**
     * Receives the new state after this client's own icon click commits.
     */
    interface GameStateListener {
        fun onGameStateUpdated(gameState: GameState)
    }

    /**
     * Each callback reports whether its server operation succeeded.
     */
    interface GameActionListener {
        fun onGameCreated(success: Boolean)
        fun onGameStarted(success: Boolean)
        fun onProfileUpdated(success: Boolean)
    }

    /**
     * Receives the result of restartGame's transaction.
     */
    interface RestartListener {
        fun onRestartResult(success: Boolean)
    }
}
