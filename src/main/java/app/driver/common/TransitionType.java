/*
 * Seven named transition kinds, including pop-up variants and one with no animation.
 */
package app.driver.common;

public enum TransitionType {
    Standard,
    Back,
    PopUpStandard,
    PopUpBack,
    Next,
    Previous,
    NoAnimation,
}
