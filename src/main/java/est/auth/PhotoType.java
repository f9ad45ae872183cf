/*
 * Five photo kinds passed to the session's photo methods: Avatar plus four car shots.
 */
package est.auth;

public enum PhotoType {
    Avatar,
    CarFrontLeft,
    CarBackRight,
    CarFrontSeat,
    CarBackSeat,
}
