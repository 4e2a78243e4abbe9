import com.sap.cds.ql.CQL;
import com.sap.cds.ql.Select;
import com.sap.cds.ql.cqn.AnalysisResult;
import com.sap.cds.ql.cqn.CqnAnalyzer;
import com.sap.cds.ql.cqn.CqnSelect;
import com.sap.cds.reflect.CdsElement;
import com.sap.cds.reflect.CdsModel;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.stream.Collectors;

/**
 * Reads the CSN model beside this file, lists its entities with their keys, builds a select with
 * a where clause, prints its CQN JSON and what the analyzer finds as its target.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		CdsModel model;
		try (InputStream csn = new FileInputStream(args.length > 0 ? args[0] : "002_cds/example/bookshop.json")) {
			model = CdsModel.read(csn);
		}

		model.entities().forEach(entity -> System.out.println("entity " + entity.getQualifiedName()
				+ " keys " + entity.keyElements().map(CdsElement::getName).collect(Collectors.toList())));

		CqnSelect select = Select.from("my.bookshop.Books").columns(CQL.get("title"), CQL.get("stock"))
				.where(CQL.get("ID").eq(201));
		System.out.println("CQN " + select.toJson());

		AnalysisResult result = CqnAnalyzer.create(model).analyze(select);
		System.out.println("target " + result.targetEntity().getQualifiedName() + " keys " + result.targetKeys());
	}

}
