/*
 * Answers whether an action is allowed, given an array of Permissions values, and combines such
 * checks across lists of Item. Each single-permission check copies the array into a list and tests
 * membership. A null array means no restriction and yields true, whereas an empty array yields
 * false. copyable and moveable require several permissions at once. The list helpers call
 * parsePermissions on each Item and pass the result to item_delete or item_download, stopping
 * early once one item decides the answer.
 */
package com.cybezo.permissions;

import com.cybezo.model.Item;
import com.cybezo.model.permission.Permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionsManager {
    /**
     * Example: [item_download] gives false here, null gives true, and [item_create_collab,
     * item_view] gives true; the same null-means-allowed pattern repeats in every
     * single-permission check below.
     */
    public static boolean item_create_collab(Permissions[] mPermissions) {
        // The list copy only serves the contains lookup, and the caller's array is read, not
        // changed.
        List<Permissions> permissions = new ArrayList<>();
        boolean allowed;
        if (mPermissions != null) {
            permissions.addAll(Arrays.asList(mPermissions));
            allowed = permissions.contains(Permissions.item_create_collab);
        } else {
            allowed = true;
        }
        return allowed;
    }

    public static boolean item_create_comment(Permissions[] mPermissions) {
        List<Permissions> permissions = new ArrayList<>();
        boolean allowed;
        if (mPermissions != null) {
            permissions.addAll(Arrays.asList(mPermissions));
            allowed = permissions.contains(Permissions.item_create_comment);
        } else {
            allowed = true;
        }
        return allowed;
    }

    public static boolean item_upload(Permissions[] mPermissions) {
        List<Permissions> permissions = new ArrayList<>();
        boolean allowed;
        if (mPermissions != null) {
            permissions.addAll(Arrays.asList(mPermissions));
            allowed = permissions.contains(Permissions.item_upload);
        } else {
            allowed = true;
        }
        return allowed;
    }

    public static boolean item_download(Permissions[] mPermissions) {
        List<Permissions> permissions = new ArrayList<>();
        boolean allowed;
        if (mPermissions != null) {
            permissions.addAll(Arrays.asList(mPermissions));
            allowed = permissions.contains(Permissions.item_download);
        } else {
            allowed = true;
        }
        return allowed;
    }

    public static boolean item_delete(Permissions[] mPermissions) {
        List<Permissions> permissions = new ArrayList<>();
        boolean allowed;
        if (mPermissions != null) {
            permissions.addAll(Arrays.asList(mPermissions));
            allowed = permissions.contains(Permissions.item_delete);
        } else {
            allowed = true;
        }
        return allowed;
    }

    public static boolean item_share(Permissions[] mPermissions) {
        List<Permissions> permissions = new ArrayList<>();
        boolean allowed;
        if (mPermissions != null) {
            permissions.addAll(Arrays.asList(mPermissions));
            allowed = permissions.contains(Permissions.item_share);
        } else {
            allowed = true;
        }
        return allowed;
    }

    public static boolean item_preview(Permissions[] mPermissions) {
        List<Permissions> permissions = new ArrayList<>();
        boolean allowed;
        if (mPermissions != null) {
            permissions.addAll(Arrays.asList(mPermissions));
            allowed = permissions.contains(Permissions.item_preview);
        } else {
            allowed = true;
        }
        return allowed;
    }

    public static boolean item_restore(Permissions[] mPermissions) {
        List<Permissions> permissions = new ArrayList<>();
        boolean allowed;
        if (mPermissions != null) {
            permissions.addAll(Arrays.asList(mPermissions));
            allowed = permissions.contains(Permissions.item_restore);
        } else {
            allowed = true;
        }
        return allowed;
    }

    /**
     * Tests item_create_comment, so for any input it returns the same as item_create_comment.
     */
    public static boolean item_comment(Permissions[] mPermissions) {
        List<Permissions> permissions = new ArrayList<>();
        boolean allowed;
        if (mPermissions != null) {
            permissions.addAll(Arrays.asList(mPermissions));
            allowed = permissions.contains(Permissions.item_create_comment);
        } else {
            allowed = true;
        }
        return allowed;
    }

    public static boolean item_view(Permissions[] mPermissions) {
        List<Permissions> permissions = new ArrayList<>();
        boolean allowed;
        if (mPermissions != null) {
            permissions.addAll(Arrays.asList(mPermissions));
            allowed = permissions.contains(Permissions.item_view);
        } else {
            allowed = true;
        }
        return allowed;
    }

    /**
     * Returns exactly what item_restore returns for the same array.
     */
    public static boolean item_rename(Permissions[] mPermissions) {
        return item_restore(mPermissions);
    }

    /**
     * permanent_delete is checked as its own value, so holding item_delete alone gives false here.
     */
    public static boolean permanent_delete(Permissions[] mPermissions) {
        List<Permissions> permissions = new ArrayList<>();
        boolean allowed;
        if (mPermissions != null) {
            permissions.addAll(Arrays.asList(mPermissions));
            allowed = permissions.contains(Permissions.permanent_delete);
        } else {
            allowed = true;
        }
        return allowed;
    }

    public static boolean edit_properties(Permissions[] mPermissions) {
        List<Permissions> permissions = new ArrayList<>();
        boolean allowed;
        if (mPermissions != null) {
            permissions.addAll(Arrays.asList(mPermissions));
            allowed = permissions.contains(Permissions.edit_properties);
        } else {
            allowed = true;
        }
        return allowed;
    }

    /**
     * Needs both item_upload and item_download; for example [item_upload] alone gives false, while
     * null gives true.
     */
    public static boolean copyable(Permissions[] mPermission) {
        boolean allowed = true;
        List<Permissions> permissions = new ArrayList<>();
        if (mPermission != null) {
            permissions.addAll(Arrays.asList(mPermission));
            allowed = (permissions.contains(Permissions.item_upload) && permissions.contains(Permissions.item_download));
        }
        return allowed;

    }

    /**
     * Adds item_delete to copyable's two requirements, so any array that passes moveable also
     * passes copyable.
     */
    public static boolean moveable(Permissions[] mPermission) {
        boolean allowed = true;
        List<Permissions> permissions = new ArrayList<>();
        if (mPermission != null) {
            permissions.addAll(Arrays.asList(mPermission));
            allowed = (permissions.contains(Permissions.item_upload) && permissions.contains(Permissions.item_download) && permissions.contains(Permissions.item_delete));
        }
        return allowed;
    }

    /**
     * True only when every item's parsed permissions allow deletion; the loop stops at the first
     * refusal. An empty list gives true, and an item whose parsed permissions are null counts as
     * deletable through item_delete's null rule.
     */
    public static boolean deleteable(List<Item> items) {
        boolean allowed = true;
        for (int i = 0; i < items.size(); i++) {
            if (!item_delete(items.get(i).parsePermissions())) {
                allowed = false;
                break;
            }
        }
        return allowed;
    }

    /**
     * Returns true as soon as one folder is found, and false for an empty list.
     */
    public static boolean hasFolder(List<Item> items) {
        boolean found = false;
        for (Item item : items) {
            if (item.isFolder()) {
                found = true;
                break;

            }
        }
        return found;
    }

    /**
     * True only when every item is a non-folder whose permissions allow download; a single folder
     * or download refusal ends the loop with false. An empty list gives true.
     */
    public static boolean shouldReview(List<Item> items) {
        boolean review = true;
        for (Item item : items) {
            if (!item_download(item.parsePermissions()) || item.isFolder()) {
                review = false;
                break;
            }
        }
        return review;
    }

    /**
     * Collects, in list order, the non-folder items whose permissions refuse download. Folders are
     * skipped rather than added, whereas shouldReview treats a folder as a reason to return false.
     */
    public static List<Item> getListCannotReview(List<Item> items) {
        List<Item> reviewList = new ArrayList<>();
        for (Item item : items) {
            if (!item.isFolder() && !item_download(item.parsePermissions())) {
                reviewList.add(item);

            }
        }
        return reviewList;
    }
}
