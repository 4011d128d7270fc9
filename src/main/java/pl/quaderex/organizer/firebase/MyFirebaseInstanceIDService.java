/*
 * An empty subclass of FirebaseInstanceIdService that adds nothing to the base class.
 */
package pl.quaderex.organizer.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

}
