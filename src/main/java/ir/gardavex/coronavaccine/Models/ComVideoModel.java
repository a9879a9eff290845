package ir.gardavex.coronavaccine.Models;

/**
 * A video commercial: a commercial of type "video".
 */
public class ComVideoModel extends CommercialsModel {
}
