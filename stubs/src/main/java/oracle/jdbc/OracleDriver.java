// Stand-in for the Oracle JDBC driver (not the real driver): each jdbc:oracle:thin URL opens an H2
// database in Oracle mode named after the URL's SID, in the folder -Dplm.db.dir gives (default: the
// working folder). The host in the URL is never dialled. The database must exist: make it from
// stubs/plm-db-schema.sql (see stubs/PLM-STANDIN.md).
package oracle.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {
	public static final String DIR_PROPERTY = "plm.db.dir";

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:oracle:thin:");
	}

	/** jdbc:oracle:thin:@host:port:SID (or @//host:port/SID) becomes jdbc:h2:DIR/SID in Oracle mode; user and password are H2's. */
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		String sid = url.substring(Math.max(url.lastIndexOf(':'), url.lastIndexOf('/')) + 1);
		File db = new File(System.getProperty(DIR_PROPERTY, "."), sid).getAbsoluteFile();
		return DriverManager.getConnection("jdbc:h2:" + db.getPath() + ";MODE=Oracle;IFEXISTS=TRUE", info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
