/*
 * A base ContentProvider that publishes a list of settings fields to other apps through content
 * URIs, and answers queries, updates, option lists and validation requests for them. Subclasses
 * register fields at the top level or in nested sections, and implement getFieldValue and
 * setFieldValue to store values. onCreate must run before anything else: it builds the base URI
 * from the provider's authority, fills the column-retriever map, and registers the URI codes that
 * query and update switch on. Each query result is a MatrixCursor with one row per field, and a
 * FieldValueRetriever computes each column of that row. Fields are keyed as "section:field". Some
 * fields are read and written through the default user instead: those flagged for it, and
 * owner-valued fields while the device is locked. Changes are announced with
 * ContentResolver.notifyChange.
 */
package com.norletor.settingsprovider.providers;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.SettingsExtendedOption;
import com.norletor.settingsprovider.SettingsProviderContract;
import com.norletor.settingsprovider.SettingsProviderUtils;
import com.norletor.settingsprovider.contracts.ValidationContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.lockdown.LockdownSharedData;
import com.norletor.settingsprovider.validation.FieldValidationCallback;
import com.norletor.settingsprovider.validation.ValidationResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BuiltinSMARTSettingProvider extends ContentProvider implements SMARTSettingProvider  {
    private static final String LOGTAG = "SMARTSettingProv";

    /**
     * Columns used when a caller passes a null projection. "value" is not among them, so a field's
     * current value is returned only when a caller asks for that column by name.
     */
    private final static String[] DEFAULT_SETTINGS_COLUMN = {
            "id",
            "type",
            "name",
            "category",
            "flags",
            "displayType",
            "iconDrawable",
            "summary",
            "lockdownBehavior",
            "header",
            "footer"
    };

    /**
     * Maps a column name to the code that computes that column for one field. It is filled by
     * initRetrievers during onCreate and then used by every cursor builder.
     */
    Map<String, FieldValueRetriever> fieldRetrievers = new HashMap<>();

    /**
     * Retrieves the value of one column for a field, given the nested section ID and the field info.
     */
    static interface FieldValueRetriever {
        /**
         * nestedSectionID is null for top-level fields; only the "value" column uses it.
         */
        public Object getValue(final String nestedSectionID, final FieldInfoResource info);
    }

    /**
     * The keys must match the names in DEFAULT_SETTINGS_COLUMN and the projection names callers
     * send. onCreate calls this only after the base URI is set.
     */
    protected void initRetrievers() {

        fieldRetrievers.put("id", new FieldValueRetriever() {
            @Override
            public Object getValue(String nestedSectionID, FieldInfoResource info) {
                return info.getID();
            }
        });

        // Field type
        fieldRetrievers.put("type", new FieldValueRetriever() {
            @Override
            public Object getValue(String nestedSectionID, FieldInfoResource info) {
                return info.getType();
            }
        });

        // name
        fieldRetrievers.put("name", new FieldValueRetriever() {
            @Override
            public Object getValue(String nestedSectionID, FieldInfoResource info) {
                return info.getName();
            }
        });

        // category
        fieldRetrievers.put("category", new FieldValueRetriever() {
            @Override
            public Object getValue(String nestedSectionID, FieldInfoResource info) {
                return info.getCategory();
            }
        });

        // flags
        fieldRetrievers.put("flags", new FieldValueRetriever() {
            @Override
            public Object getValue(String nestedSectionID, FieldInfoResource info) {
                return info.getFlags();
            }
        });

        // display type
        fieldRetrievers.put("displayType", new FieldValueRetriever() {
            @Override
            public Object getValue(String nestedSectionID, FieldInfoResource info) {
                return info.getDisplayType();
            }
        });

        // icon drawable
        fieldRetrievers.put("iconDrawable", new FieldValueRetriever() {
            @Override
            public Object getValue(String nestedSectionID, FieldInfoResource info) {
                return info.getIconResource();
            }
        });

        // summary
        fieldRetrievers.put("summary", new FieldValueRetriever() {
            @Override
            public Object getValue(String nestedSectionID, FieldInfoResource info) {
                return info.getSummary();
            }
        });

        // header res
        fieldRetrievers.put("header", new FieldValueRetriever() {
            @Override
            public Object getValue(String nestedSectionID, FieldInfoResource info) {
                return info.getHeader();
            }
        });

        // footer res
        fieldRetrievers.put("footer", new FieldValueRetriever() {
            @Override
            public Object getValue(String nestedSectionID, FieldInfoResource info) {
                return info.getFooter();
            }
        });

        // Lockdown behavior
        fieldRetrievers.put("lockdownBehavior", new FieldValueRetriever() {
            @Override
            public Object getValue(String nestedSectionID, FieldInfoResource info) {
                // Stored as the enum's integer code so it fits in a cursor cell.
                return info.getLockdownBehavior().toInteger();
            }
        });

        // Current field value
        fieldRetrievers.put("value", new FieldValueRetriever() {
            @Override
            public Object getValue(String nestedSectionID, FieldInfoResource info) {
                // Builds the key that getFieldValue expects: section "net" and field "wifi" give
                // "net:wifi", and a top-level field keeps its plain ID. If the subclass returns
                // null, the field's default value is used instead.
                String fullID = getFullFieldID(nestedSectionID, info.getID());
                Object value = getFieldValue(fullID);
                if( value == null)
                    value = info.getDefaultValue();
                return value;
            }
        });
    }

    /**
     * Top-level fields keyed by ID. Insertion order is kept, so rows of the settings list come out
     * in the order addField was called.
     */
    final Map<String, FieldInfoResource> providerFields = new LinkedHashMap<>();
    /**
     * Nested section ID mapped to the provider holding that section's fields, also in insertion
     * order.
     */
    private final Map<String, NestedSettingProvider> nestedSections = new LinkedHashMap<>();
    private Uri baseUri;
    /**
     * Turns incoming URIs into the codes 1 to 9 that query and update switch on.
     */
    protected final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Look up the provider info of the child class from the package manager,
     * using the class name.
     *
     * @return the provider info, or null if it could not be found.
     */
    protected ProviderInfo getProviderInfo() {
        // Name of the concrete subclass. The lookup below finds the provider entry only if this
        // matches the class declared for the provider.
        String providerClass = this.getClass().getCanonicalName();

        ComponentName cn = new ComponentName(getContext().getPackageName(), providerClass);
        try {
            return getContext().getPackageManager().getProviderInfo(cn,
                    PackageManager.GET_META_DATA);
        } catch(PackageManager.NameNotFoundException nnf) {
            Log.e(LOGTAG, "Unable to get provider info: " + providerClass);
            return null;
        }
    }

    /**
     * Builds baseUri from the authority this provider is registered under. Returns false when the
     * provider info cannot be found.
     */
    protected boolean initBaseUri() {
        ProviderInfo pi = getProviderInfo();
        if (pi == null) {
            return false;
        }
        return initBaseUriWithAuthority(pi.authority);

    }
    /**
     * Initialize the provider using a known authority rather than looking it up
     * from the provider
     *
     * @return true on success, false on failure
     */
    protected final boolean initBaseUriWithAuthority(final String authority) {
        try {
            this.baseUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null until a base URI has been set.
     */
    protected String getBaseAuthority() {
        return (baseUri != null) ? baseUri.getAuthority() : null;
    }

    /**
     * Returning false when the base URI cannot be built leaves the provider with no registered
     * URIs, so every query would fall to NO_MATCH.
     */
    @Override
    public boolean onCreate() {

        // Build the base URI for the provider, early enough if the child
        // implementation uses getBaseUri() in its init method.
        if (!initBaseUri()) {
            Log.e(LOGTAG, "Failed to init base URI for settings provider");
            return false;
        }

        // Retrievers must exist before any query builds a cursor.
        initRetrievers();

        Log.d(LOGTAG, "Base Authority: " + getBaseAuthority());

        // Register URIs
        addMatcher(SettingsProviderContract.providerInfoEndpoint(baseUri),
                1);
        // Codes: 1 is provider info, 2 the top-level list, 3 a top-level field and 4 that field's
        // options; 5 to 7 are the same for a nested section; 8 and 9 are validation.
        addMatcher(SettingsProviderContract.settingListUri(baseUri),
                2);

        // "*" is the UriMatcher wildcard for one path segment, here standing for any field ID. A
        // null section asks the contract for the top-level form of the URI.
        addMatcher(SettingsProviderContract.fieldOptionsUri(baseUri, null, "*"), 4);
        addMatcher(SettingsProviderContract.fieldUri(baseUri, null, "*"), 3);

        // Nested settings
        addMatcher(SettingsProviderContract.settingListUri(baseUri, "*"), 5);
        // In the nested forms the first "*" is the section ID and the second is the field ID.
        addMatcher(SettingsProviderContract.fieldOptionsUri(baseUri, "*", "*"), 7);
        addMatcher(SettingsProviderContract.fieldUri(baseUri, "*", "*"), 6);

        // Validation
        addMatcher(SettingsProviderContract.validationUri(baseUri, null), 8);
        // Code 9 is validation scoped to a section named by the last path segment.
        addMatcher(SettingsProviderContract.validationUri(baseUri, "*"), 9);

        return true;
    }

    /**
     * Only the path of the contract URI is used; its scheme and authority are replaced by this
     * provider's authority.
     */
    private void addMatcher(Uri authority, int matchValue) {
        String path = matcherPath(authority);
        matcher.addURI(getBaseAuthority(), path, matchValue);
    }

    private String matcherPath(Uri authority) {
        String path = authority.getPath();
        if (path.length() > 0 && path.startsWith("/"))
            return path.substring(1);
        return path;
    }

    /**
     * Get the n-th last URI path segment. If the path is not long enough then just null is returned.
     *
     * @param uri the URI to take the segment from
     * @param lastOffset 1 is the last index, 2 is 1 from the last, etc.
     * @return the segment, or null
     */
    public static String getNthLastSegment(Uri uri, int lastOffset) {
        List<String> segments = uri.getPathSegments();
        if (lastOffset > segments.size())
            return null;
        return segments.get(segments.size() - lastOffset);
    }

    /**
     * Returns null for unmatched URIs, unknown sections and unknown fields, rather than an empty
     * cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        String nestedSectionID = null;
        int uriMatch = matcher.match(uri);
        FieldInfoResource info;

        switch(uriMatch) {
            case UriMatcher.NO_MATCH:
                // No match
                return null;
            case 1:
                // return single IdentifierResource
                return buildIdentifierInfo();
            case 8:
                // In validation queries the field ID travels in the selection string and the
                // proposed value in selectionArgs[0]. The URI names only the section (code 9, last
                // segment).
                return validateField(null, selection, selectionArgs);
            case 9:
                return validateField(uri.getLastPathSegment(), selection, selectionArgs);

            // Top Level
            case 2:
                // return cursor of SMARTSettings
                return buildSettingsList(null, providerFields.values(), columns);
            case 4:
                // In an options URI the field ID is one segment before the last.
                String fieldID = getNthLastSegment(uri, 2);
                return buildFieldOptions(null, fieldID);
            case 3:
                nestedSectionID = null;
                info = getFieldById(nestedSectionID, uri);
                if( info == null)
                    return null;
                // Redirected fields are answered by re-running the same URI as the default user,
                // so the projection, selection and sort order pass through unchanged.
                if( shouldTakeDefaultUserValue(info))
                    return queryValueFromDefaultUser(uri, columns, selection, selectionArgs, sortOrder);
                return buildSettingCursor(nestedSectionID, info, columns);

            // Second Level
            case 5:
                // For a nested settings list the section ID is second from last.
                nestedSectionID = getNthLastSegment(uri, 2);
                Log.d(LOGTAG, "Query nested settings: " + nestedSectionID);
                return buildSettingsList(nestedSectionID, columns);
            case 7:
                // For nested options the section is fourth from last and the field second from
                // last. For a nested field the section is third from last and the field is last,
                // which getFieldById reads.
                nestedSectionID = getNthLastSegment(uri, 4);
                fieldID = getNthLastSegment(uri, 2);
                return buildFieldOptions(nestedSectionID, fieldID);
            case 6:
                nestedSectionID = getNthLastSegment(uri, 3);
                info = getFieldById(nestedSectionID, uri);
                if( info == null)
                    return null;
                if( shouldTakeDefaultUserValue(info))
                    return queryValueFromDefaultUser(uri, columns, selection, selectionArgs, sortOrder);
                return buildSettingCursor(nestedSectionID, info, columns);

            default:
                // Intentional ignore
                Log.d(LOGTAG, "Unmatched: " + uri);
                return null;
        }
    }

    /**
     * A null section looks in the top-level map; otherwise the lookup goes to the named section,
     * and an unknown section gives null.
     */
    private FieldInfoResource getFieldInfo( String nestedSectionID, String fieldID) {
        if( nestedSectionID == null)
            return providerFields.get(fieldID);
        NestedSettingProvider ns = nestedSections.get(nestedSectionID);
        if( ns != null)
            return ns.getField(fieldID);
        return null;
    }
    private FieldInfoResource getFieldById(String nestedSectionID, Uri uri) {
        String fieldID = uri.getLastPathSegment();
        FieldInfoResource info = getFieldInfo(nestedSectionID, fieldID);
        if(info == null)
            Log.e(LOGTAG, "Feild not found: " + fieldID);
        return info;
    }
    /**
     * Builds a one-row cursor for a single field. A null projection means DEFAULT_SETTINGS_COLUMN.
     */
    private Cursor buildSettingCursor(final String nestedSectionID, final FieldInfoResource info, String[] columns) {
        if(info == null)
            return null;
        if (columns == null)
            columns = DEFAULT_SETTINGS_COLUMN;
        MatrixCursor mx = new MatrixCursor(columns);
        FieldValueRetriever[] rl = buildRetrieverList(columns);
        addRowForField(mx, rl, nestedSectionID, info);
        return mx;
    }

    /**
     * The retriever array runs parallel to columns, so each row can be filled by index.
     */
    private FieldValueRetriever[] buildRetrieverList(final String[] columns) {
        FieldValueRetriever[] rl = new FieldValueRetriever[columns.length];
        for(int i=0; i<columns.length; ++i)
            rl[i] = fieldRetrievers.get(columns[i]);
        return rl;
    }

    /**
     * Fills one row in projection order. subSection is passed through so the "value" column can
     * build the full field ID.
     */
    private void addRowForField(MatrixCursor mx, FieldValueRetriever[] rl, final String subSection, final FieldInfoResource info) {
        Object[] rowValues = new Object[rl.length];
        for(int i=0; i<rl.length; ++i) {
            rowValues[i] = rl[i].getValue(subSection, info);
        }
        mx.addRow(rowValues);
    }

    /**
     * Converts selectionArgs[0] to the field's type. Boolean is true only for "true" in any letter
     * case, so "yes" gives false. Number is parsed as a long, so "12" gives 12L and "1.5" throws
     * NumberFormatException. Every other type keeps the string. Missing args or a null first arg
     * give null.
     */
    protected Object getProposedFromArgs(FieldInfo field, String[] selectionArgs) {
        if( (selectionArgs == null) || (selectionArgs.length == 0))
            return null;
        String firstValue = selectionArgs[0];
        if( firstValue == null)
            return null;
        switch(field.getType()) {
            case Boolean:
                return "true".equalsIgnoreCase(firstValue);
            case Number:
                return Long.parseLong(firstValue);
            case String:
            default:
                return firstValue;
        }

    }

    /**
     * Answers a validation query with a one-row response cursor, or null when the field is unknown
     * in the given scope.
     */
    private Cursor validateField(String nestedSectionID, String fieldID, String[] selectionArgs) {
        FieldInfoResource field = getFieldInfo(nestedSectionID, fieldID);

        if( field == null) {
            Log.e(LOGTAG, "Unable to verify field: " + fieldID + " as it's not known.");
            return null;
        }

        Object proposedValue;
        try {
            proposedValue = getProposedFromArgs(field, selectionArgs);
        } catch (NumberFormatException e) {
            // A Number field's proposed value that is no number is refused.
            return buildValidationResponse(new ValidationResponse(ValidationContract.ResponseType.Disallowed));
        }

        ValidationResponse vr;
        // A disallowed response is given whatever the proposal for any field with a value that is
        // disabled. Otherwise the field's callback decides, but only when validation is required
        // and a callback is set; in all other cases the value is allowed.
        if( field.getType().hasValue() && field.isDisabled()) {
            vr = new ValidationResponse(ValidationContract.ResponseType.Disallowed);
        } else {
            if( !field.isValidationRequired()) {
                vr = new ValidationResponse(ValidationContract.ResponseType.Allowed);
            } else {
                FieldValidationCallback vc = field.getValidationCallback();
                if( vc == null)
                    vr = new ValidationResponse(ValidationContract.ResponseType.Allowed);
                else
                    vr = vc.validateField(fieldID, proposedValue);
            }
        }
        return buildValidationResponse(vr);
    }

    /**
     * The columns are the entries of vr.encode() in that map's iteration order, followed by a
     * final "Response" column holding the response type's integer code. An encoded map with two
     * entries therefore gives three columns and one row.
     */
    private Cursor buildValidationResponse(ValidationResponse vr) {
        Map<String, Object> fields = vr.encode();
        String[] columns = new String[fields.size() + 1];
        Object[] values = new Object[fields.size() + 1];
        int i = 0;

        Iterator<Map.Entry<String, Object>> it = fields.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            columns[i] = entry.getKey();
            values[i] = entry.getValue();
            ++i;
        }
        columns[i] = "Response";
        values[i]  = vr.getResponse().toInteger();

        MatrixCursor mx = new MatrixCursor(columns);
        mx.addRow(values);
        return mx;
    }

    /**
     * The columns are the union of keys across all options, and an option lacking a key gets null
     * in that cell. When there are no options the result is an empty cursor with a single "id"
     * column, not null.
     */
    private Cursor buildFieldOptions(String nestedSectionID, String fieldID) {
        String fullFieldID = getFullFieldID(nestedSectionID, fieldID);
        List<SettingsExtendedOption> options = getFieldOptions(fullFieldID);
        if( options == null)
            return new MatrixCursor(new String[] {"id"});

        // First generate the union of all columns
        Set<String> columns = new HashSet<String>();
        {
            Iterator<SettingsExtendedOption> iter = options.iterator();
            while( iter.hasNext()) {
                SettingsExtendedOption sep = iter.next();
                Set<String> keySet = sep.getKeySet();
                columns.addAll(keySet);
            }
        }

        // Construct the MatrixCursor
        MatrixCursor mx = new MatrixCursor(columns.toArray(new String[columns.size()]));

        // Iterate over the options again and add each row to the cursor
        {
            Iterator<SettingsExtendedOption> iter = options.iterator();
            while( iter.hasNext()) {
                SettingsExtendedOption sep = iter.next();
                Map<String, Object> map = sep.serialize();
                int i = 0;
                Object[] rowValues = new Object[columns.size()];
                for(Iterator<String> i2 = columns.iterator(); i2.hasNext();) {
                    String column = i2.next();
                    Object value = map.get(column);
                    rowValues[i++] = value;
                }
                mx.addRow(rowValues);
            }
        }
        return mx;
    }

    /**
     * Answer for code 1. A subclass in this package may override it to describe the provider.
     */
    Cursor buildIdentifierInfo() {
        // No identifier info is provided
        return null;
    }

    /**
     * An unknown section gives null rather than an empty list.
     */
    private Cursor buildSettingsList(String nestedSectionID, String[] columns) {
        NestedSettingProvider provider = nestedSections.get(nestedSectionID);
        if( provider == null)
            return null;
        return buildSettingsList(nestedSectionID, provider.getFieldList(), columns);
    }

    /**
     * A null field collection gives a cursor with the header but no rows.
     */
    private Cursor buildSettingsList(String nestedSectionID, Collection<FieldInfoResource> fields, String[] columns) {
        if (columns == null)
            columns = DEFAULT_SETTINGS_COLUMN;

        FieldValueRetriever[] rl = buildRetrieverList(columns);
        MatrixCursor mx = new MatrixCursor(columns);

        if (fields != null) {
            Iterator<FieldInfoResource> iter = fields.iterator();
            while (iter.hasNext()) {
                FieldInfoResource info = iter.next();
                addRowForField(mx, rl, nestedSectionID, info);
            }
        }
        return mx;

    }

    /**
     * Notify observers that an attribute of a field changed.
     *
     * @param fullID the full field ID, optionally prefixed by the section ID
     * @param attr the changed attribute
     */
    public void notifyFieldChanged(final String fullID, final VariableFieldAttr attr) {
        // Before onCreate has set baseUri, the change is only logged and no observer is told.
        if (baseUri == null) {
            Log.e(LOGTAG, "notifyFieldValueChanged(): " + fullID + " skipped");
            return;
        }

        // fullID is split at ":" to rebuild the section-scoped attribute URI that observers
        // registered on.
        final String nestedSectionID = sectionIDFromFullKey(fullID);
        final String fieldID = fieldIDFromFullKey(fullID);

        Uri fieldUri = SettingsProviderContract.fieldAttributeURI(baseUri, nestedSectionID, fieldID, attr);
        final FieldInfoResource info = getFieldInfo(nestedSectionID, fieldID);

        // When the default user changes a field that other users read through the default user,
        // the URI is retargeted to all users so their observers hear the change too.
        if (info != null && info.isQueryDefaultUser() && SettingsProviderUtils.isDefaultUser()) {
            // Default user values are shared, so notify all users
            fieldUri = SettingsProviderUtils.updateUriForUser(fieldUri, SettingsProviderUtils.ALL_USERS_ID);
        }
        getContext().getContentResolver().notifyChange(fieldUri,  null);

    }

    /**
     * Shortcut for the Value attribute, used after a value was stored.
     */
    public void notifyFieldValueChanged(final String fullID) {
        notifyFieldChanged(fullID, VariableFieldAttr.Value);
    }

    @Override
    public String getType(Uri uri) { return null; }

    /**
     * Inserting is not supported.
     *
     * @param uri path to the fields
     * @param values
     * @return null always
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    /**
     * Deleting is not supported.
     *
     * @param uri path to the fields
     * @param selection
     * @param selectionArgs
     * @return 0 always
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

    /**
     * @return 1 on success, and 0 on failure
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only field URIs (codes 3 and 6) can be updated. As in query, a nested field's section ID
        // is third from last.
        switch(matcher.match(uri)) {
            case 3:
                return updateField(null, uri, values, selection, selectionArgs);
            case 6:
                String section = getNthLastSegment(uri, 3);
                return updateField(section, uri, values, selection, selectionArgs);
            default:
                return 0;
        }
    }

    /**
     * Steps in order: an unknown field returns 0; a default-user field updated by another user is
     * forwarded; an action runs executeAction and returns 1; anything else is stored through
     * setFieldValue, with a notify only on success.
     */
    private int updateField(String nestedSectionID, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String fieldID = uri.getLastPathSegment();
        FieldInfoResource info = getFieldInfo(nestedSectionID, fieldID);

        if( info == null) {
            Log.w(LOGTAG, "Update unknown field with uri: " + uri);
            return 0;
        }

        if (info.isQueryDefaultUser() && !SettingsProviderUtils.isDefaultUser()) {
            // Forward the update to the default user
            int result = updateValueOnDefaultUser(uri, values, selection, selectionArgs);
            // Fields with a value notify observers so the new value is picked up

            if (result != 0 && info.getType() != FieldInfo.Type.Action) {
                // The forwarded update ran in the default user's provider; this also tells
                // observers of the current user. Action fields are skipped because they have no
                // value.
                notifyFieldValueChanged(getFullFieldID(nestedSectionID, fieldID));
            }
            return result;
        }

        String fullFieldID = getFullFieldID(nestedSectionID, fieldID);
        if (info.getType() == FieldInfo.Type.Action) {
            executeAction( fullFieldID, values);
            return 1;
        }

        // The value under the "value" key, with whatever type the caller put in; null if the key
        // is absent.
        Object fieldValue = values.get("value");
        if( setFieldValue(fullFieldID, fieldValue)) {
            notifyFieldValueChanged(fullFieldID);
            return 1;
        }
        // Failed to set field value
        return 0;
    }

    /**
     * fullID is "section:field" or a plain top-level ID. A null result makes the "value" column
     * fall back to the field's default. setFieldValue returns false to reject a value, which makes
     * update return 0 with no notify.
     */
    public abstract Object getFieldValue(String fullID);
    public abstract boolean setFieldValue(String fullID, Object value);

    /**
     * Some settings cannot be viewed by a non-default user so return true
     * if the value for that setting is from the default user.
     */
    protected boolean shouldTakeDefaultUserValue(final FieldInfoResource info) {
        // Only non-default users are ever redirected. A field flagged to query the default user
        // always is. An OwnerValue field, or a null info, is redirected only while
        // LockdownSharedData reports the device locked.
        if (!SettingsProviderUtils.isDefaultUser()) {
            if (info != null && info.isQueryDefaultUser()) {
                return true;
            }
            if (info == null || LockdownBehavior.OwnerValue == info.getLockdownBehavior())
                if( LockdownSharedData.isLocked(getContext()))
                    return true;
        }
        return false;
    }

    /**
     * Some settings can only be changed by the device owner, a non-device owner
     * can read them, but never change them. Take the resource URI for the field value
     * and substitute it with the default user ID.
     *
     * @return A cursor if the value could be retrieve or null.
     */
    protected Cursor queryValueFromDefaultUser(Uri fieldValueUri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Errors from the retargeted query are logged and turned into null, which query then
        // returns as its result.
        try {
            Uri queryUri = SettingsProviderUtils.updateUriForUser(fieldValueUri, SettingsProviderUtils.DEFAULT_USER_ID);
            return getContext().getContentResolver().query(queryUri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            Log.e(LOGTAG, "Default user settings fetch failed: " + e.toString());
        }
        return null;
    }

    /**
     * Take an update uri like queryValueFromDefaultUser and send the update to the default user.
     */
    protected int updateValueOnDefaultUser(Uri fieldValueUri, ContentValues values, String selection, String[] selectionArgs) {
        // Same user retargeting for update. A failure gives 0, so updateField sends no notify.
        try {
            Uri queryUri = SettingsProviderUtils.updateUriForUser(fieldValueUri, SettingsProviderUtils.DEFAULT_USER_ID);
            return getContext().getContentResolver().update(queryUri, values, selection, selectionArgs);
        } catch (Exception e) {
            Log.e(LOGTAG, "Default user settings update failed: " + e.toString());
        }
        return 0;
    }

    /**
     * resourceID is "section:field" or a plain ID. Each choice with a non-null value becomes one
     * BasicSettingOption built from its key and value, in the map's iteration order. An unknown
     * section, an unknown field or a field without choices gives null.
     */
    public List<SettingsExtendedOption> getFieldOptions(String resourceID) {
        String nestedSectionID = sectionIDFromFullKey(resourceID);
        String fieldID = fieldIDFromFullKey(resourceID);

        FieldInfoResource info;
        if (nestedSectionID != null) {
            NestedSettingProvider provider = nestedSections.get(nestedSectionID);
            if (provider == null)
                return null;
            info = provider.getField(fieldID);
        } else {
            info = providerFields.get(resourceID);
        }

        if (info == null)
            return null;

        final Map<String, Object> choices = info.getChoices();
        if (choices == null || choices.size() == 0)
            return null;

        // Map choices to options using keys from the map, skipping null values
        ArrayList<SettingsExtendedOption> options = new ArrayList<>();
        for (Map.Entry<String, Object> choice : choices.entrySet()) {
            if (choice.getValue() == null) {
                continue;
            }
            options.add(new BasicSettingOption(choice.getKey(), choice.getValue()));
        }
        return options;
    }

    /**
     * "net:wifi" gives "net", and "wifi" gives null. With more than one colon only the first two
     * parts are read.
     */
    private static String sectionIDFromFullKey(String fullKey) {
        String[] tokens = fullKey.split(":");
        if (tokens.length == 1)
            return null;
        return tokens[0];
    }

    /**
     * "net:wifi" gives "wifi", and "wifi" gives "wifi".
     */
    private static String fieldIDFromFullKey(String fullKey) {
        String[] tokens = fullKey.split(":");
        if( tokens.length == 1)
            return tokens[0];
        return tokens[1];
    }

    /**
     * Default handler for Action fields. updateField still reports 1 after this returns.
     */
    protected void executeAction(String fieldName, ContentValues parms) {
        Log.w(LOGTAG, "Action called for field: " + fieldName + ", but provider did not implement method " + parms);
    }

    /**
     * A duplicate ID throws rather than replacing the field. The field is returned so calls can
     * chain, as addNestedSection does with withDisplayType.
     */
    public FieldInfoResource addField(FieldInfoResource info) {
        FieldInfoResource listed = providerFields.get(info.getID());
        if (listed != null)
            throw new RuntimeException("Field " + info.getID() + " --> " + listed + ", tried to replace with: " + info);
        providerFields.put(info.getID(), info);
        return info;
    }

    /**
     * Helper function when no category is required.
     */
    @Override
    public FieldInfoResource addField(FieldInfo.Type type, String actionID, int nameResID) {
        return addField(new FieldInfoResource(getContext(), actionID, type, nameResID));
    }

    /**
     * Same as the three-argument form, with a category resource added.
     */
    public FieldInfoResource addField(FieldInfo.Type type, String actionID, int nameResID, int categoryResID) {
        return addField(new FieldInfoResource(getContext(), actionID, type, nameResID, categoryResID));
    }

    /**
     * Removing an unknown ID does nothing.
     */
    public void removeField(String fieldID) {
        providerFields.remove(fieldID);
    }

    /**
     * Add a nested section together with an action field that opens it.
     * @param categoryID ID of the section and of its action field
     * @param nameResID name resource of the action field
     * @param behavior lockdown behavior of the action field
     * @return the provider of the nested section
     */
    public SMARTSettingProvider addNestedSection(final String categoryID, int nameResID, LockdownBehavior behavior) {
        // Fields added to the returned provider are served under URIs carrying categoryID as the
        // section, and stored under keys of the form "categoryID:field". The top-level action
        // field shares the same ID, with display type "nestedsection".
        NestedSettingProvider result = new NestedSettingProvider(getContext());
        nestedSections.put(categoryID, result);
        addField(FieldInfo.Type.Action, categoryID, nameResID)
                .withDisplayType("nestedsection")
                .withLockdownBehavior(behavior);
        return result;
    }


    /**
     * Build the full field ID from an optional section ID and a field ID.
     * @param category Optional section ID; when null the field ID is returned as is.
     * @param id the field ID
     * @return "category:id", or id when category is null
     */
    public static String getFullFieldID(final String category, final String id) {
        if (category == null)
            return id;
        return category + ":" + id;
    }

    /**
     * Holds the fields of one section. Unlike the outer addField, adding an ID that already exists
     * replaces the old field without complaint.
     */
    private static class NestedSettingProvider implements SMARTSettingProvider {

        /**
         * Insertion order gives the row order of the section's list.
         */
        private Map<String, FieldInfoResource> sectionFields = new LinkedHashMap<>();
        private final Context ctxt;

        public NestedSettingProvider(Context ctxt) {
            this.ctxt = ctxt;
        }

        public FieldInfoResource addField(FieldInfoResource info) {
            sectionFields.put(info.getID(), info);
            return info;
        }

        @Override
        public FieldInfoResource addField(FieldInfo.Type type, String actionID, int nameResID) {
            return addField( new FieldInfoResource(ctxt, actionID, type, nameResID));
        }

        public Collection<FieldInfoResource> getFieldList() {
            return sectionFields.values();
        }

        public FieldInfoResource getField( String fieldID) {
            return sectionFields.get(fieldID);
        }
    }
}
