package ir.gardavex.coronavaccine.Models;

/**
 * An item of the profile screen's service list (FragmentProfile keeps a list of them).
 */
public class ProfileItemModel {
}
